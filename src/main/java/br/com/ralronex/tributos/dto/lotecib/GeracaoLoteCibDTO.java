package br.com.ralronex.tributos.dto.lotecib;

import lombok.Data;

@Data
public class GeracaoLoteCibDTO {

    /**
     * May be null; use filtroOuVazio when a non-null value is needed.
     */
    private String filtro;

    /**
     * Retorna o filtro ou string vazia se for nulo.
     */
    public String filtroOuVazio() {
        return filtro == null ? "" : filtro;
    }
}
