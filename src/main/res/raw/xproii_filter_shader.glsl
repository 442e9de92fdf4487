// cross-process: yellow lights, blue shadows, hard contrast
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114));
    c = (c - 0.5) * 1.3 + 0.5;
    c += mix(vec3(0.0, 0.0, 0.1), vec3(0.08, 0.06, -0.08), l);
    c *= 1.0 - 0.6 * dot(textureCoordinate - 0.5, textureCoordinate - 0.5);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
