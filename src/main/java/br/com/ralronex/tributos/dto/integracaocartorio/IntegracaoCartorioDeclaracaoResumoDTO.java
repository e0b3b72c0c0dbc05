/*
 * Builds a flat, read-only summary of a declaration for display. The static from method copies
 * plain fields directly, turns each coded field into its description text, and keeps only the id
 * of the linked import. Lombok supplies getters and a builder but no setters.
 */
package br.com.ralronex.tributos.dto.integracaocartorio;

import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioDeclaracao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class IntegracaoCartorioDeclaracaoResumoDTO {

    private Long id;
    private String matricula;
    private LocalDate dataLavraturaRegistroAverbacao;
    private BigDecimal valorOperacaoImobiliaria;
    private String inscricaoMunicipal;
    private String tipoServico;
    private String tipoDeclaracao;
    private String tipoOperacaoImobiliaria;
    private LocalDate dataNegocioJuridico;
    private BigDecimal valorBaseCalculoItbiItcmd;
    private String formaPagamento;
    private String destinacao;
    private String nomeLogradouro;
    private Long importacaoId;

    /**
     * Expects d to be non-null. Each coded field maps to its getDescricao text, or to the literal
     * "-" when absent. For example, a declaration with no tipoServico yields tipoServico "-"
     * rather than null.
     */
    public static IntegracaoCartorioDeclaracaoResumoDTO from(IntegracaoCartorioDeclaracao d) {
        return IntegracaoCartorioDeclaracaoResumoDTO.builder()
                .id(d.getId())
                .matricula(d.getMatricula())
                .dataLavraturaRegistroAverbacao(d.getDataLavraturaRegistroAverbacao())
                .valorOperacaoImobiliaria(d.getValorOperacaoImobiliaria())
                .inscricaoMunicipal(d.getInscricaoMunicipal())
                .tipoServico(d.getTipoServico() != null ? d.getTipoServico().getDescricao() : "-")
                .tipoDeclaracao(d.getTipoDeclaracao() != null ? d.getTipoDeclaracao().getDescricao() : "-")
                .tipoOperacaoImobiliaria(d.getTipoOperacaoImobiliaria() != null ? d.getTipoOperacaoImobiliaria().getDescricao() : "-")
                .dataNegocioJuridico(d.getDataNegocioJuridico())
                .valorBaseCalculoItbiItcmd(d.getValorBaseCalculoItbiItcmd())
                .formaPagamento(d.getFormaPagamento() != null ? d.getFormaPagamento().getDescricao() : "-")
                .destinacao(d.getDestinacao() != null ? d.getDestinacao().getDescricao() : "-")
                .nomeLogradouro(d.getNomeLogradouro())
                .importacaoId(d.getImportacao() != null ? d.getImportacao().getId() : null)
                .build();
    }
}
