/*
 * Holds one set of CNAB 240 defaults for an Entidade, stored in TRIBPARAMETROCNAB240. Most fields
 * link to lookup entities such as protest, discount, interest, fine, service type and registration
 * form. The rest are numeric rates, day counts and four message texts. Only the Entidade link is
 * marked required; the other links and numbers may stay null.
 */
package br.com.ralronex.tributos.domain.cnab240;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Entidade;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * equals and hashCode use only id, so the hash changes when the id is assigned on persist; put an
 * instance into hash-based collections only after that.
 */
@NoArgsConstructor
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBPARAMETROCNAB240")
public class ParametroCNAB240 implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idparametrocnab240")
    @EloSequence
    private Long id;

    /**
     * This link keeps the default eager fetch, unlike every other link here, so the Entidade loads
     * with the row; the join targets its entidade column explicitly.
     */
    @ManyToOne
    @JoinColumn(name = "entidade", referencedColumnName = "entidade")
    @NotNull
    private Entidade entidade;

    /**
     * The lazy links from here on may arrive as proxies that load on first access, so read them
     * while the persistence context is still open.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigoProtesto", referencedColumnName = "codigoprotesto")
    private CNAB240CodigoProtesto codigoProtesto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigobaixadevolucao", referencedColumnName = "codigobaixadevolucao")
    private CNAB240CodigoBaixaDevolucao codigoBaixaDevolucao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigodesconto", referencedColumnName = "codigodesconto")
    private CNAB240CodigoDesconto codigoDesconto;

    /**
     * All three discount slots reference the codigodesconto column of CNAB240CodigoDesconto
     * through separate join columns, so each slot can hold a different code or none.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigodesconto2", referencedColumnName = "codigodesconto")
    private CNAB240CodigoDesconto codigoDesconto2;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigodesconto3", referencedColumnName = "codigodesconto")
    private CNAB240CodigoDesconto codigoDesconto3;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigocarteira", referencedColumnName = "codigocarteira")
    private CNAB240CodigoCarteira codigoCarteira;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idespecietitulo", referencedColumnName = "idespecietitulo")
    private CNAB240CodigoEspecieTitulo idEspecieTitulo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigojuros", referencedColumnName = "codigojuros")
    private CNAB240CodigoJuros codigoJuros;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigomulta", referencedColumnName = "codigomulta")
    private CNAB240CodigoMulta codigoMulta;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tiposervico")
    private CNAB240TipoServico tipoServico;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigoentregabloqueto")
    private CNAB240EntregaBloqueto codigoEntregaBloqueto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "formacadastramento", referencedColumnName = "formacadastramento")
    private CNAB240FormaCadastroTitulo formaCadastramento;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigoemissaobloqueto", referencedColumnName = "codigoemissaobloqueto")
    private CNAB240EmissaoBloqueto codigoEmissaoBloqueto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "codigomovimentoremessa", referencedColumnName = "codigomovimentoremessa")
    private CNAB240CodigoMovimentoRemessa codigoMovimentoRemessa;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "aceite", referencedColumnName = "aceite")
    private CNAB240Aceite aceite;

    /**
     * No JoinColumn is given, so the provider derives the foreign key column name from the field
     * name and Banco's primary key column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private Banco banco;

    private Long tipoAcesso;

    private Long clubBanco;

    private Long tipoContrato;

    private Long tipoRegistro;

    private Long tipoVencimento;

    private BigDecimal valorPercentualMulta;

    private BigDecimal valorPercentualDesconto;

    private BigDecimal valorPercentualDesconto2;

    private BigDecimal valorPercentualDesconto3;

    private BigDecimal valorAbatimento;

    private BigDecimal valorJurosDiaTaxa;

    /**
     * The zero and empty-string initializers only set values for new instances; rows loaded from
     * the table get whatever the columns hold, including null.
     */
    @Column(name = "numdiasprotesto")
    private Long diasProtesto = 0L;

    @Column(name = "numdiasbaixadevolucao")
    private Long diasBaixaDevolucao = 0L;

    @Length(max = 40)
    private String mensagem1 = "";

    @Length(max = 40)
    private String mensagem2 = "";

    @Length(max = 40)
    private String mensagem3 = "";

    @Length(max = 40)
    private String mensagem4 = "";

    @Column(name = "numdiascobrancajuros")
    private Long diasCobrancaJuros = 0L;

    @Column(name = "numdiascobrancamulta")
    private Long diasCobrancaMulta = 0L;

}
