// burnt orange with a vignette
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    c = (c - 0.5) * 1.1 + 0.5;
    c *= vec3(1.15, 0.95, 0.8);
    c *= 1.0 - 0.6 * dot(textureCoordinate - 0.5, textureCoordinate - 0.5);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
