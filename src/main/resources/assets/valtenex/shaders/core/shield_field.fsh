#version 150

// Placeholder: the noise texture scrolled by time, faded by the opacity parameter.
uniform sampler2D NoiseTex;
uniform float Time;
uniform vec4 ColorModulator;

in vec2 texCoord;
in vec4 params;

out vec4 fragColor;

void main() {
    vec4 noise = texture(NoiseTex, texCoord + vec2(Time * 0.002));
    fragColor = vec4(noise.rgb, params.a) * ColorModulator;
}
