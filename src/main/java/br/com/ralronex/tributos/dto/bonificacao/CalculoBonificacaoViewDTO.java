/*
 * Builds the detail view of a CalculoBonificacaoCotaUnica by copying its header fields and adding
 * data the caller has already prepared. The per-cadastro DTOs and the guia description are passed
 * in rather than read from the entity.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCotaUnica;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CalculoBonificacaoViewDTO {

    private Long id;
    private Long exercicio;
    private LocalDateTime dataCalculo;
    private List<Long> guiasRecolhimento;
    private String descricaoGuia;
    private Long tipoCadastro;
    private String cadastros;
    private String status;
    private String descricaoStatus;
    private String mensagemErro;
    private List<CadastroCalculoDTO> cadastrosCalculados;

    public static CalculoBonificacaoViewDTO from(final CalculoBonificacaoCotaUnica calculo,
                                                 final List<CadastroCalculoDTO> cadastrosDTO,
                                                 final String descricaoGuia) {
        final CalculoBonificacaoViewDTO dto = new CalculoBonificacaoViewDTO();
        dto.setId(calculo.getId());
        dto.setExercicio(calculo.getExercicio());
        dto.setDataCalculo(calculo.getDataCalculo());
        // The guias come from the entity as a list of ids, while cadastros is kept as the entity's
        // single String.
        dto.setGuiasRecolhimento(calculo.getGuiasRecolhimentoList());
        dto.setDescricaoGuia(descricaoGuia);
        dto.setTipoCadastro(calculo.getTipoCadastro());
        dto.setCadastros(calculo.getCadastros());
        // Unlike CadastroCalculoDTO.from, this dereferences status without a null check, so the
        // calculation must already have a status when this runs.
        dto.setStatus(calculo.getStatus().getValue());
        dto.setDescricaoStatus(calculo.getStatus().getDescricao());
        dto.setMensagemErro(calculo.getMensagemErro());
        // The caller's list is stored by reference, so later changes to it show through in the
        // view.
        dto.setCadastrosCalculados(cadastrosDTO);
        return dto;
    }
}
