// warm faded sepia with a vignette
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114));
    c = mix(c, vec3(l * 1.1, l * 0.9, l * 0.65), 0.5);
    c = c * 0.9 + 0.08;
    c *= 1.0 - 0.6 * dot(textureCoordinate - 0.5, textureCoordinate - 0.5);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
