void pipeVertex(vec4 world) {
}
