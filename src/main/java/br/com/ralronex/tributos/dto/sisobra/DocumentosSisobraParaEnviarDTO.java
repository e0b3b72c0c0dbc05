/*
 * Mutable holder that groups a filter with alvara, habite-se and situation-change lists and a
 * select-all flag.
 */
package br.com.ralronex.tributos.dto.sisobra;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DocumentosSisobraParaEnviarDTO {

    private FiltroSisObraDTO filtro;
    /**
     * These fields start as FALSE and as empty lists rather than null.
     */
    private Boolean todosSelecionados = Boolean.FALSE;
    private List<SisObraAlvaraDTO> alvaras = new ArrayList<>();
    private List<SisObraHabiteseDTO> habiteses = new ArrayList<>();
    private List<SisObraAlteraSituacaoDTO> alteracoesSituacao = new ArrayList<>();

    /**
     * Only the filter is set here; the lists and the flag keep their defaults.
     */
    public DocumentosSisobraParaEnviarDTO(FiltroSisObraDTO filtroSisObraDTO) {
        filtro = filtroSisObraDTO;
    }
}
