/*
 * Flattens a tracked registration (RastreamentoCadastroDTO) into a record that implements
 * DatasetRecord, so it can be used as a dataset row. The static factory copies the identifying,
 * person, link and status fields one by one and replaces a missing SGO status with an empty
 * string.
 */
package br.com.ralronex.tributos.dto.rastreamento;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;
import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.RastreamentoDebitoDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates equals and hashCode from id alone, so two records with the same id count as
 * equal even when their debts or status differ; sets and maps keyed by these records collapse such
 * duplicates.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RastreamentoCadastroImpressaoDTO implements DatasetRecord {

    private static final String PROPRIETARIO = "PROPRIETÁRIO";

    private Long idCadastro;
    private Long tipoCadastro;
    private Long cadastroGeral;
    @EqualsAndHashCode.Include
    private Long id;
    private String cpfCnpj;
    private Long pessoa;
    private String nome;
    private String tipoPessoa;
    private String vinculoDescricao;
    private Boolean principal;
    private String situacao;
    private TipoCertidaoDebitos tipoCertidaoDebitos;
    private String situacaoSGO;
    private Boolean recursoAdministrativo;
    private BigDecimal totalValorDebitos;
    private List<RastreamentoDebitoDTO> debitosVencidos;

    /**
     * totalValorDebitos and debitosVencidos are not copied here, so they stay null until they are
     * set on the returned object.
     */
    public static RastreamentoCadastroImpressaoDTO toRastreamentoCadastroImpressaoDTO(RastreamentoCadastroDTO cadastro) {
        RastreamentoCadastroImpressaoDTO cadastroImpressao = new RastreamentoCadastroImpressaoDTO();
        cadastroImpressao.setId(cadastro.getId());
        cadastroImpressao.setIdCadastro(cadastro.getIdCadastro());
        cadastroImpressao.setTipoCadastro(cadastro.getTipoCadastro());
        cadastroImpressao.setCadastroGeral(cadastro.getCadastroGeral());
        cadastroImpressao.setCpfCnpj(cadastro.getCpfCnpj());
        cadastroImpressao.setSituacao(cadastro.getSituacao());
        cadastroImpressao.setTipoCertidaoDebitos(cadastro.getTipoCertidaoDebitos());
        // This is the only copied field with a default: a null SGO status becomes an empty string,
        // so situacaoSGO is never null on a freshly built record.
        cadastroImpressao.setSituacaoSGO(Optional.ofNullable(cadastro.getSituacaoSGO()).orElse(""));
        cadastroImpressao.setRecursoAdministrativo(cadastro.isRecursoAdministrativo());
        cadastroImpressao.setPrincipal(cadastro.getPrincipal());
        cadastroImpressao.setVinculoDescricao(cadastro.getVinculoDescricao());
        cadastroImpressao.setPessoa(cadastro.getPessoa());
        cadastroImpressao.setNome(cadastro.getNome());
        cadastroImpressao.setTipoPessoa(cadastro.getTipoPessoa());
        return cadastroImpressao;
    }
}
