// pastel and dreamy
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114));
    c = mix(vec3(l), c, 0.7);
    c = c * 0.8 + vec3(0.2, 0.16, 0.2);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
