// dark, faded purple with a vignette
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114));
    c = mix(vec3(l), c, 0.6) * vec3(0.95, 0.85, 0.95);
    c *= 1.0 - 0.6 * dot(textureCoordinate - 0.5, textureCoordinate - 0.5);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
