/*
 * Flattens a LoteCda entity into a mutable summary DTO through the static of() factory. It copies
 * each non-null scalar, counts the items, and reads the id and exit message from the linked batch
 * job execution.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoteCdaResumoDTO {
    private Long id;
    private LocalDate dataSimulacao;
    private LocalDate dataGeracao;
    private String    usuario;
    private String    usuarioGeracao;
    private SituacaoLoteCda  situacao;
    private String    filtro;
    private LocalDate dataImpressao;
    private UUID      idArquivoImpressao;
    private String    usuarioImpressao;
    private Long      totalCdas;
    /**
     * The zero default is kept when of() finds a null total, because of() only calls setters for
     * present values. The all-args constructor assigns whatever it is given, including null.
     */
    private BigDecimal valorTotal = BigDecimal.ZERO;
    private Long idJobSimulacao;
    private String mensagemErro;

    /**
     * loteCda must be non-null. Any null field in the entity leaves the matching DTO field at its
     * default.
     */
    public static LoteCdaResumoDTO of(LoteCda loteCda) {
        LoteCdaResumoDTO dto = new LoteCdaResumoDTO();

        Optional.ofNullable(loteCda.getId()).ifPresent(dto::setId);
        Optional.ofNullable(loteCda.getDataSimulacao()).ifPresent(dto::setDataSimulacao);
        Optional.ofNullable(loteCda.getDataGeracao()).ifPresent(dto::setDataGeracao);
        Optional.ofNullable(loteCda.getUsuario()).ifPresent(dto::setUsuario);
        Optional.ofNullable(loteCda.getUsuarioGeracao()).ifPresent(dto::setUsuarioGeracao);
        Optional.ofNullable(loteCda.getSituacao()).ifPresent(dto::setSituacao);
        Optional.ofNullable(loteCda.getFiltro()).ifPresent(dto::setFiltro);
        Optional.ofNullable(loteCda.getDataImpressao()).ifPresent(dto::setDataImpressao);
        Optional.ofNullable(loteCda.getIdArquivoImpressao()).ifPresent(uuid -> dto.setIdArquivoImpressao(uuid));
        Optional.ofNullable(loteCda.getUsuarioImpressao()).ifPresent(dto::setUsuarioImpressao);
        // The count is the collection's size, so three items gives 3. A null collection leaves
        // totalCdas null, not 0.
        Optional.ofNullable(loteCda.getItens()).ifPresent(itens -> dto.setTotalCdas(Long.valueOf(loteCda.getItens().size())));
        Optional.ofNullable(loteCda.getValorTotal()).ifPresent(dto::setValorTotal);
        // flatMap skips both a missing job execution and a job whose id is null.
        Optional.ofNullable(loteCda.getBatchJobExecutionSimulacao())
            .flatMap(jobSimulacao -> Optional.ofNullable(jobSimulacao.getId()))
            .ifPresent(dto::setIdJobSimulacao);
        // The job's exit message is copied as mensagemErro whenever it is present, behind the same
        // two null guards.
        Optional.ofNullable(loteCda.getBatchJobExecutionSimulacao())
            .flatMap(jobSimulacao -> Optional.ofNullable(jobSimulacao.getExitMessage()))
            .ifPresent(dto::setMensagemErro);

        return dto;
    }
}
