/*
 * Turns a DevolucaoCredito entity into a flat, mutable transfer object through the static factory
 * from, which creates an empty instance and fills it field by field. Nested data is flattened: the
 * credit person becomes a name and id pair, and the integration status becomes its string value.
 * Fields without a source value stay null.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, plus the
 * no-argument constructor that from relies on.
 */
@Data
@NoArgsConstructor
public class DevolucaoCreditoRestituicaoDTO {

    private Long id;
    /**
     * Copied from getDevolucaocredito, a value separate from id.
     */
    private Long devolucaoCredito;
    private LocalDate dataInclusao;
    private LocalDate data;
    private Long idProcesso;
    private Long exercicio;
    private String nomePessoa;
    private Long codigoPessoa;
    private BigDecimal valorDevolucao;
    private BigDecimal valorCorrigido;
    private BigDecimal valorCorrecao;
    private SituacaoDevolucaoCredito situacao;
    /**
     * Stores only getValue of the entity's status, not the status object itself.
     */
    private String statusIntegracao;
    private String processoSei;
    private LocalDate dataAlteracao;
    private String usuarioAlteracao;
    private String mensagemErroIntegracao;

    /**
     * The argument must not be null, because its getters are called directly; each call returns a
     * new instance.
     */
    public static DevolucaoCreditoRestituicaoDTO from(DevolucaoCredito devolucaoCredito) {
        DevolucaoCreditoRestituicaoDTO devolucaoCreditoRestituicaoDTO = new DevolucaoCreditoRestituicaoDTO();

        // Without a credit person, nomePessoa and codigoPessoa stay null.
        Optional.ofNullable(devolucaoCredito.getPessoaCredito())
                .ifPresent(pessoa -> {
                    devolucaoCreditoRestituicaoDTO.setNomePessoa(pessoa.getNome());
                    devolucaoCreditoRestituicaoDTO.setCodigoPessoa(pessoa.getId());
                });

        devolucaoCreditoRestituicaoDTO.setId(devolucaoCredito.getId());
        devolucaoCreditoRestituicaoDTO.setDevolucaoCredito(devolucaoCredito.getDevolucaocredito());
        devolucaoCreditoRestituicaoDTO.setDataInclusao(devolucaoCredito.getDataInclusao());
        devolucaoCreditoRestituicaoDTO.setData(devolucaoCredito.getData());
        devolucaoCreditoRestituicaoDTO.setIdProcesso(devolucaoCredito.getIdProcesso());
        devolucaoCreditoRestituicaoDTO.setExercicio(devolucaoCredito.getExercicio());
        devolucaoCreditoRestituicaoDTO.setValorDevolucao(devolucaoCredito.getValorDevolucao());
        devolucaoCreditoRestituicaoDTO.setValorCorrigido(devolucaoCredito.getValorCorrigido());
        devolucaoCreditoRestituicaoDTO.setValorCorrecao(devolucaoCredito.getValorCorrecao());
        devolucaoCreditoRestituicaoDTO.setSituacao(devolucaoCredito.getSituacao());
        // Checking first stops a null status from throwing and leaves statusIntegracao null.
        if (Objects.nonNull(devolucaoCredito.getStatusIntegracao())) {
            devolucaoCreditoRestituicaoDTO.setStatusIntegracao(devolucaoCredito.getStatusIntegracao().getValue());
        }
        devolucaoCreditoRestituicaoDTO.setProcessoSei(devolucaoCredito.getProcessoSei());
        devolucaoCreditoRestituicaoDTO.setDataAlteracao(devolucaoCredito.getDataAlteracao());
        devolucaoCreditoRestituicaoDTO.setUsuarioAlteracao(devolucaoCredito.getUsuarioAlteracao());
        devolucaoCreditoRestituicaoDTO.setMensagemErroIntegracao(devolucaoCredito.getMensagemErroIntegracao());
        return devolucaoCreditoRestituicaoDTO;
    }
}
