/*
 * Maps one acquiring party of an imported notary declaration to table tribintegcartorioadquirente
 * as a JPA entity, with Lombok generating its getters and setters. Each row points back to its
 * IntegracaoCartorioDeclaracao through column iddeclaracao. That link loads lazily and is left out
 * of Jackson output. Each row also owns a list of IntegracaoCartorioRepresentante rows. The
 * Boolean indicator fields pass through BooleanToStringConverter, so their columns hold text
 * rather than database booleans.
 */
package br.com.ralronex.tributos.domain.integracaocartorio;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.integracaocartorio.MotivoNaoIdentificacaoNiCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.RegimeBensCartorio;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality, hash code and toString use only id. As a result, toString never touches the lazy
 * declaracao or the representantes list, and two instances whose id is still null compare equal.
 * The representantes list is the inverse side, mapped by the adquirente field of
 * IntegracaoCartorioRepresentante. A representative is linked in the database only when that field
 * is set. Persisting, merging or removing this entity cascades to the list, and dropping an item
 * from the list deletes that representative's row.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"id"})
@ToString(of = {"id"})
@Entity
@Table(name = "tribintegcartorioadquirente")
public class IntegracaoCartorioAdquirente implements EloEntity<Long> {
    
    // Primary key drawn from sequence s05integcartorioadquirente. Because equals and hashCode rest
    // on it alone, an instance put into a hash-based set before the id is assigned will not be
    // found there once the id changes.
    @Id
    @EloSequence(sequenceName = "s05integcartorioadquirente")
    @Column(name = "id")
    private Long id;
    
    /** Declaração pai (many-to-one) */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddeclaracao")
    private IntegracaoCartorioDeclaracao declaracao;
    
    /** NI - Número de Identificação */
    @Column(name = "ni")
    private String ni;
    
    /** Indicador NI identificado */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indniidentificado")
    private Boolean indicadorNiIdentificado;
    
    /** Motivo não identificação NI */
    @Column(name = "motivonaoidni")
    private MotivoNaoIdentificacaoNiCartorio motivoNaoIdentificacaoNi;
    
    /** CPF Cônjuge */
    @Column(name = "cpfconjuge")
    private String cpfConjuge;
    
    /** Indicador CPF Cônjuge identificado */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indcpfconjuge")
    private Boolean indicadorCpfConjugeIdentificado;
    
    /** CPF Inventariante */
    @Column(name = "cpfinventariante")
    private String cpfInventariante;
    
    /** Participação */
    @Column(name = "participacao")
    private BigDecimal participacao;
    
    /** Regime de bens */
    @Column(name = "regimebens")
    private RegimeBensCartorio regimeBens;
    
    /** Indicador cônjuge */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indconjuge")
    private Boolean indicadorConjuge;
    
    /** Indicador cônjuge participa */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indconjugeparticipa")
    private Boolean indicadorConjugeParticipa;
    
    /** Indicador espólio */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indespolio")
    private Boolean indicadorEspolio;
    
    /** Indicador estrangeiro */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indestrangeiro")
    private Boolean indicadorEstrangeiro;
    
    /** Indicador não consta participação operação */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indnaoconstapartic")
    private Boolean indicadorNaoConstaParticipacaoOperacao;
    
    /** Indicador representante */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indrepresentante")
    private Boolean indicadorRepresentante;
    
    /** Representantes (one-to-many) */
    @OneToMany(mappedBy = "adquirente", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<IntegracaoCartorioRepresentante> representantes = new ArrayList<>();
    
}
