package br.com.ralronex.tributos.dto.documento.peticao;

import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
/**
 * Dto responsável por receber os dados de cancelamento para uma lista de peticoes
 */
@NoArgsConstructor
public class CancelamentoPeticaoEmLoteDTO {

    private Long idLote;

    /**
     * Lista com os ids das petições que serão canceladas
     */
    private List<Long> idsPeticao;

    /**
     * Situacao a ser aplicada no cancelamento da petição
     */
    @Valid
    @NotNull(message = "Situação é obrigatória")
    private SituacaoDocumentoDTO situacao;
}
