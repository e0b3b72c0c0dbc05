/*
 * Builds the refund screen's DTO from a stored DevolucaoCredito entity. The from method copies the
 * scalar fields, reduces the situation to its description and the correction form to its id, and
 * maps each item through DevolucaoCreditoItemDTO.from. It then adds the three totals as the entity
 * holds them. The entity's total is not recomputed from the items, unlike the inherited
 * getValorDevolucao, which sums them.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A stored credit refund loaded back into the refund screen, with its totals.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DevolucaoCreditoResumoDTO extends DevolucaoCreditoRestituicaoResumoDTO {

    private BigDecimal valorDevolucao;

    private BigDecimal valorCorrigido;

    private BigDecimal valorCorrecao;

    /**
     * The entity and its item list must not be null, since both are dereferenced without checks.
     */
    public static DevolucaoCreditoResumoDTO from(DevolucaoCredito devolucaoCredito) {
        DevolucaoCreditoResumoDTO dto = new DevolucaoCreditoResumoDTO();
        dto.setId(devolucaoCredito.getId());
        dto.setEntidade(devolucaoCredito.getEntidade());
        dto.setExercicio(devolucaoCredito.getExercicio());
        dto.setTipo(devolucaoCredito.getTipo());
        // A null situation leaves situacao null instead of failing.
        Optional.ofNullable(devolucaoCredito.getSituacao()).ifPresent(situacao -> dto.setSituacao(situacao.getDescricao()));
        dto.setData(devolucaoCredito.getData());
        dto.setDataInclusao(devolucaoCredito.getDataInclusao());
        // The entity's credit person becomes the DTO's pessoa.
        dto.setPessoa(devolucaoCredito.getPessoaCredito());
        dto.setMotivoDesconto(devolucaoCredito.getMotivoDesconto());
        dto.setContaBancaria(devolucaoCredito.getContaBancaria());
        dto.setIdContaUnico(devolucaoCredito.getIdContaUnico());
        dto.setBancoCredito(devolucaoCredito.getBancoCredito());
        dto.setAgenciaCredito(devolucaoCredito.getAgenciaCredito());
        dto.setContaCredito(devolucaoCredito.getContaCredito());
        dto.setContaOperacao(devolucaoCredito.getContaOperacao());
        dto.setObservacao(devolucaoCredito.getObservacao());
        dto.setObsNotificacao(devolucaoCredito.getObsNotificacao());
        dto.setObsParecer(devolucaoCredito.getObsParecer());
        dto.setProcessoSei(devolucaoCredito.getProcessoSei());
        // Copied as-is, so a null here replaces the FALSE default. efetuarCorrecao() still answers
        // false for null.
        dto.setEfetuarCorrecao(devolucaoCredito.getEfetuarCorrecao());
        dto.setDataCorrecao(devolucaoCredito.getDataCorrecao());
        Optional.ofNullable(devolucaoCredito.getFormaCorrecao()).ifPresent(forma -> dto.setFormaCorrecao(forma.getId()));
        dto.setItens(devolucaoCredito.getItens().stream().map(DevolucaoCreditoItemDTO::from).collect(Collectors.toList()));
        dto.setValorDevolucao(devolucaoCredito.getValorDevolucao());
        dto.setValorCorrigido(devolucaoCredito.getValorCorrigido());
        dto.setValorCorrecao(devolucaoCredito.getValorCorrecao());
        return dto;
    }

}
