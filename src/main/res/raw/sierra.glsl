// faded warm, less contrast
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    c = (c - 0.5) * 0.85 + 0.52;
    c *= vec3(1.05, 1.0, 0.92);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
