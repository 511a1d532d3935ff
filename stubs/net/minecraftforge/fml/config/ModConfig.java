// Stand-in for Forge 47's ModConfig: only the members TallaRen uses.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public class ModConfig {
    public enum Type {
        /**
         * Forge also has CLIENT and SERVER; only COMMON here.
         */
        COMMON
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;
    private final String modId;
    private Path fullPath;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** Host: the file this config was read from (null before loading). */
    public Path getFullPath() {
        return fullPath;
    }

    /** Host: set by ModLoader when it loads the file. */
    public void setFullPath(Path fullPath) {
        this.fullPath = fullPath;
    }
}
