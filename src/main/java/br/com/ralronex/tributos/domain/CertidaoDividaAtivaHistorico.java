/*
 * JPA entity for one history row in tribcdahistorico, recording an operation on a Documento. It
 * stores when the operation happened, the user's name and CPF/CNPJ, and the operation's enum name.
 * It also keeps before-and-after pairs for the person, the debt's value, interest, fine and
 * correction, and the legal basis, both as text and as FundamentoLegalCda links. Equality and
 * toString use only id, so neither touches the lazy associations.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribcdahistorico")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@ToString(of = "id")
public class CertidaoDividaAtivaHistorico implements Serializable, EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_cda_historico_id", applyOnMerge = true)
    private Long id;

    /**
     * Many history rows can point to one document. The join runs from id_documento to idkey and
     * loads lazily.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_documento", referencedColumnName = "idkey")
    private Documento documento;

    private LocalDateTime data;

    @Column(name = "nome_usuario")
    private String nomeUsuario;

    @Column(name = "cpfcnpj_usuario")
    private String cpfCnpjUsuario;

    /**
     * STRING stores the constant's name. Renaming a constant breaks existing rows, while
     * reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    private CertidaoDividaAtivaHistoricoOperacaoEnum operacao;

    @Column(name = "observacao_cancelamento")
    private String observacaoCancelamento;

    /**
     * OneToOne is eager by default, so loading a row also loads this person and the previous one,
     * both joined on the Pessoa column pessoa.
     */
    @OneToOne
    @JoinColumn(name = "id_pessoa", referencedColumnName = "pessoa")
    private Pessoa pessoa;

    @OneToOne
    @JoinColumn(name = "id_pessoa_anterior", referencedColumnName = "pessoa")
    private Pessoa pessoaAnterior;

    /**
     * The debt is kept as a raw id rather than an association, so reading a row loads no Debito.
     */
    @Column(name = "id_debito")
    private Long idDebito;

    private String tributo;

    private Long parcela;

    /**
     * Each monetary pair holds the figure before and after the operation.
     */
    @Column(name = "valor_anterior")
    private BigDecimal valorAnterior;

    @Column(name = "valor_atualizado")
    private BigDecimal valorAtualizado;

    @Column(name = "valor_juros_anterior")
    private BigDecimal valorJurosAnterior;

    @Column(name = "valor_juros_atualizado")
    private BigDecimal valorJurosAtualizado;

    @Column(name = "valor_multa_anterior")
    private BigDecimal valorMultaAnterior;

    @Column(name = "valor_multa_atualizado")
    private BigDecimal valorMultaAtualizado;

    @Column(name = "valor_correcao_anterior")
    private BigDecimal valorCorrecaoAnterior;

    @Column(name = "valor_correcao_atualizado")
    private BigDecimal valorCorrecaoAtualizado;

    /**
     * The legal basis is recorded twice: as text here and as FundamentoLegalCda references below.
     */
    @Column(name = "fundamentolegal_anterior")
    private String fundamentoLegalAnterior;

    @Column(name = "fundamentolegal")
    private String fundamentoLegal;

    /**
     * There is no referencedColumnName, so the join targets FundamentoLegalCda's primary key. It
     * loads lazily.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_fundlegalcda_anterior")
    private FundamentoLegalCda fundamentoLegalCdaAnterior;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_fundlegalcda")
    private FundamentoLegalCda fundamentoLegalCda;
}
