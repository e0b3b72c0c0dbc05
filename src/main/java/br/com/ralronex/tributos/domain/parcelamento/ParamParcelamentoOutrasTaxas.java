/*
 * JPA entity for table TribParamParcOutrasTaxas, where each row holds one extra fee rule tied to a
 * ParamParcelamento through the idparametroparcelamento column. Lombok generates the accessors,
 * equality and toString over private fields, and the column mappings follow JPA defaults except
 * where annotated.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.TipoDistribuicaoTaxaConverter;
import br.com.ralronex.tributos.converter.TipoOutrasTaxasConverter;
import br.com.ralronex.tributos.enums.TipoDistribuicaoTaxa;
import br.com.ralronex.tributos.enums.TipoOutrasTaxas;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

/**
 * Equality, hash code and toString cover every field except the lazy paramParcelamento
 * reference. The field initializers below only set defaults for new objects; rows loaded from the
 * table keep their stored values.
 */
@Table(name = "TribParamParcOutrasTaxas")
@Entity
@Getter
@Setter
@ToString(exclude = "paramParcelamento")
@EqualsAndHashCode(exclude = "paramParcelamento")
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ParamParcelamentoOutrasTaxas implements EloEntity<Long> {

    /**
     * The key is filled from the sequence named in EloSequence, with applyOnMerge set to true.
     */
    @Id
    @EloSequence(sequenceName = "S05IDPARAMPARCOUTRASTAXAS", applyOnMerge = true)
    private Long id;

    /**
     * This is the owning side of the link, loaded lazily. Reading it outside an open Hibernate
     * session can fail with a lazy initialization error. It is left out of JSON output.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparametroparcelamento")
    private ParamParcelamento paramParcelamento;

    private Boolean ativo = Boolean.TRUE;

    private Boolean honorario = Boolean.FALSE;

    /**
     * Bean Validation rejects null and values longer than 5 characters when validation runs. An
     * empty string passes both checks.
     */
    @NotNull
    @Length(max = 5)
    private String receita;

    /**
     * The stored form comes from TipoOutrasTaxasConverter, so any change to that converter changes
     * what existing rows decode to.
     */
    @Convert(converter = TipoOutrasTaxasConverter.class)
    private TipoOutrasTaxas tipo = TipoOutrasTaxas.FIXO;

    /**
     * The value, minimum and maximum all start at zero, so an unset field reads as 0 rather than
     * null.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorMinimo = BigDecimal.ZERO;

    private BigDecimal valorMaximo = BigDecimal.ZERO;

    @Convert(converter = TipoDistribuicaoTaxaConverter.class)
    private TipoDistribuicaoTaxa tipoReceitaDistribuicao = TipoDistribuicaoTaxa.RATEIO;

    /**
     * Starts as 1 when the value is not set.
     */
    private Long parcelaDistribuicao = Long.valueOf(1);

}
