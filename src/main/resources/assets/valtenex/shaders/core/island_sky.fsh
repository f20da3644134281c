#version 150

// Placeholder: the fog colour, darkening toward the top of the screen.
uniform vec3 SkyFogColor;

in vec2 screenPos;

out vec4 fragColor;

void main() {
    fragColor = vec4(SkyFogColor * (1.0 - 0.5 * max(screenPos.y, 0.0)), 1.0);
}
