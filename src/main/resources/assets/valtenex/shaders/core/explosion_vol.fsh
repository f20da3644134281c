#version 150

// Placeholder: an even flash fading with progress.
uniform float Progress;

out vec4 fragColor;

void main() {
    fragColor = vec4(1.0, 0.6, 0.2, 0.6 * (1.0 - Progress));
}
