// cool and bright with a vignette
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    c = c * 1.05 + 0.03;
    c *= vec3(0.9, 1.0, 1.12);
    c *= 1.0 - 0.6 * dot(textureCoordinate - 0.5, textureCoordinate - 0.5);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
