#version 150

// Placeholder: a clip-space quad, drawn as given.
in vec3 Position;

out vec2 screenPos;

void main() {
    gl_Position = vec4(Position.xy, 1.0, 1.0);
    screenPos = Position.xy;
}
