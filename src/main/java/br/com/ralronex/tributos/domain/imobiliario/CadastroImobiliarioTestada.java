/*
 * Maps one testada record linked to a LogradouroTestada, with its sizes, number, eixo, zoneamento,
 * guias rebaixadas data, and flags for principal and for use in calculation. Envers audits
 * changes, and Hibernate Search indexes the number together with the embedded LogradouroTestada.
 * merge() overwrites only some fields from another instance, while copy() clones all but the id,
 * so the two differ in what they carry over.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.Zoneamento;
import br.com.ralronex.tributos.util.HibernateSearchDummyStringBridge;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.annotations.SortableField;
import org.springframework.beans.BeanUtils;

@Data
@Entity
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@NoArgsConstructor
@Table(name = "TRIBIMOBILIARIOTESTADA")
@Audited
public class CadastroImobiliarioTestada implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBIMOBILIARIOTESTADA_ID")
    private Long id;

    @ManyToOne
    @IndexedEmbedded
    @JoinColumn(name = "idlogradourotestada", referencedColumnName = "idlogradourotestada")
    @JsonIgnoreProperties(value = {"logradouroTrecho", "setorTrechoInicial", "delimitacaoInicial", "setorTrechoFinal", "delimitacaoFinal", "logradouroTrechoInicial", "logradouroTrechoFinal", "lado", "logradouroTestadaExercicios"})
    @DiffRevisionIgnoreProperties(value = {"faceQuadra", "logradouroInicial", "logradouroFinal", "quadraOposta", "exclusaoLogica", "quadricula", "respostasLogradouro", "setorQuadra"})
    @Caption("Logradouro Testada")
    private LogradouroTestada logradouroTestada;

    /**
     * Sizes default to zero rather than null.
     */
    @Caption("Tamanho da Testada")
    private BigDecimal tamanhoTestada = BigDecimal.ZERO;

    @Caption("Tamanho Adicional")
    private BigDecimal tamanhoAdicional = BigDecimal.ZERO;

    /**
     * Defaults: not principal and used for calculation; both flags persist through
     * BooleanToStringConverter.
     */
    @Caption("Principal")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean principal = Boolean.FALSE;

    @Caption("Número")
    @SortableField(forField = "numero_sort")
    @Fields({
        @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_index")),
        @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_query"), bridge = @FieldBridge(impl = HibernateSearchDummyStringBridge.class)),
        @Field(name = "numero_sort", analyze = Analyze.NO),
    })
    @Column(length = 10)
    private String numero;

    @Caption("Utiliza Para Cálculo")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean utilizaParaCalculo = Boolean.TRUE;

    @ManyToOne
    @JoinColumn(name = "ideixo", referencedColumnName = "ideixo")
    @Caption("Eixo")
    private Eixo eixo;

    @ManyToOne
    @JoinColumn(name = "idzoneamento", referencedColumnName = "idzoneamento")
    @Caption("Zoneamento")
    private Zoneamento zoneamento;

    @Caption("Guias Rebaixadas")
    private Long guiasRebaixadas;

    @Caption("Tamanho Guia Rebaixada")
    private BigDecimal tamanhoGuiaRebaixada = BigDecimal.ZERO;

    /**
     * Requires logradouroTestada to be set; if it is null, this throws NullPointerException.
     */
    @DiffRevisionIgnore
    public Long getIdLogradouroTestada() {
        return logradouroTestada.getId();
    }

    /**
     * Overwrites the link, both sizes, both flags, the number, eixo and zoneamento from testada;
     * id, guiasRebaixadas and tamanhoGuiaRebaixada keep this instance's values, unlike copy(),
     * which carries those last two over.
     */
    public void merge(final CadastroImobiliarioTestada testada) {
        this.logradouroTestada = testada.getLogradouroTestada();
        this.tamanhoTestada = testada.getTamanhoTestada();
        this.tamanhoAdicional = testada.getTamanhoAdicional();
        this.principal = testada.getPrincipal();
        this.numero = testada.getNumero();
        this.utilizaParaCalculo = testada.getUtilizaParaCalculo();
        this.eixo = testada.getEixo();
        this.zoneamento = testada.getZoneamento();
    }

    /**
     * Spring BeanUtils copies each property except id, so the new instance is unsaved yet shares
     * the same LogradouroTestada, Eixo and Zoneamento objects as the source.
     */
    public CadastroImobiliarioTestada copy() {
        final CadastroImobiliarioTestada testada = new CadastroImobiliarioTestada();
        BeanUtils.copyProperties(this, testada, new String[]{"id"});
        return testada;
    }
}
