// Stand-in for net.neoforged.neoforge.client.event.RegisterShadersEvent (NeoForge 21.1), not NeoForge's code: mod-bus event to add core shaders; each is handed back to its callback once loaded.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;

public class RegisterShadersEvent extends Event {
    /** A registered shader and what to call with it. */
    public record Registration(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
    }

    private final ResourceProvider resourceProvider;
    private final List<Registration> shaders;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Registration> shaders) {
        this.resourceProvider = resourceProvider;
        this.shaders = shaders;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(new Registration(shader, onLoaded));
    }
}
