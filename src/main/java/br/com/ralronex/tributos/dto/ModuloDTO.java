/*
 * Hand-written holder for a single module name, with a static factory and plain accessors.
 */
package br.com.ralronex.tributos.dto;

public class ModuloDTO {

    private String modulo;

    public ModuloDTO() {
    }

    /**
     * Convenience factory; same as the no-argument constructor followed by setModulo.
     */
    public static ModuloDTO from(String modulo) {
        ModuloDTO moduloDTO = new ModuloDTO();
        moduloDTO.setModulo(modulo);
        return moduloDTO;
    }

    public String getModulo() {
        return modulo;
    }

    public void setModulo(String modulo) {
        this.modulo = modulo;
    }
}
