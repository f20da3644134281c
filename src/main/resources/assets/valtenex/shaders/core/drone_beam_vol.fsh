#version 150

// Placeholder: an even glow fading with progress.
uniform float Progress;
uniform vec4 ColorModulator;

out vec4 fragColor;

void main() {
    fragColor = vec4(0.4, 0.8, 1.0, 0.5 * (1.0 - Progress)) * ColorModulator;
}
