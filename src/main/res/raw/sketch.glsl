// pencil lines: dark where the brightness changes
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    vec3 w = vec3(0.299, 0.587, 0.114);
    float d = 0.002;
    float gx = dot(texture2D(inputImageTexture, textureCoordinate + vec2(d, 0.0)).rgb - texture2D(inputImageTexture, textureCoordinate - vec2(d, 0.0)).rgb, w);
    float gy = dot(texture2D(inputImageTexture, textureCoordinate + vec2(0.0, d)).rgb - texture2D(inputImageTexture, textureCoordinate - vec2(0.0, d)).rgb, w);
    c = vec3(1.0 - clamp(length(vec2(gx, gy)) * 4.0, 0.0, 1.0));
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
