/*
 * A JPA entity that holds an IPTU valuation calculation setup for one entity and exercise year. It
 * keeps named identifiers and an ordered list of script lines, and exposes them through
 * CalculoConfigBase. Its answers are fixed for the debt type (IPTU) and the data origin
 * (IMOBILIARIO), and it has no aliquota identifier. When a result is built,
 * setIdentificadoresResultado copies its four venal-value identifiers into the result DTO. The
 * calculoBuildDTO is runtime-only state and is never stored.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.calculo.dto.InconsistenciaCalculoDTO;
import br.com.ralronex.tributos.domain.TipoDivida;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hashing use only id. toString prints the script list, which loads the lazy
 * collection, while script lines leave their parent out of their own toString, so the two never
 * recurse.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"id"})
@Entity
@Table
@ToString(of = {"id", "entidade", "exercicio", "tipo", "script"})
public class CalculoAvaliacao implements EloEntity<Long>, Serializable, CalculoConfigBase {

    @Id
    @EloSequence(sequenceName = "SEQ_CALCULOAVALIACAO")
    private Long id;
    @NotNull
    private Long entidade;
    // Because exercicio is not updatable, it is left out of UPDATE statements, so changing it
    // after insert has no effect in the database.
    @NotNull
    @Column(updatable = false)
    private Long exercicio;
    @NotNull
    @Enumerated(EnumType.STRING)
    private TipoCalculoConfig tipo;
    private String identificadorResultado;
    private String identificadorBaseCalculo;
    private String identificadorCondicao;
    // The four venal-value identifiers use shortened column names. They are the only identifiers
    // that setIdentificadoresResultado passes on to the result.
    @Column(name = "identvlvenalterritorial")
    private String identificadorValorVenalTerritorial;
    @Column(name = "identvlpredial")
    private String identificadorValorVenalPredial;
    @Column(name = "identvlterritorialitbi")
    private String identificadorValorVenalTerritorialITBI;
    @Column(name = "identvlpredialitbi")
    private String identificadorValorVenalPredialITBI;
    private String identificadorRenuncia;
    private String identificadorIsencao;
    // The false default applies only to new instances, and rows loaded from the database take the
    // stored value.
    private Boolean aceitaCampoNulo = Boolean.FALSE;
    // Lines are loaded in id order, not by their ordem field. Cascade and orphanRemoval make this
    // configuration own their lifecycle.
    @OneToMany(mappedBy = "calculoAvaliacao", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id")
    private List<CalculoAvaliacaoScript> script = new ArrayList<>();
    // This field is neither persisted nor serialized to JSON, so it has to be set again through
    // setCalculoBuildDTO after loading.
    @Transient
    @JsonIgnore
    private CalculoBuildDTO calculoBuildDTO;

	@Override
	public TipoDivida getTipoDivida() {
		return TipoDivida.IPTU;
	}

	@Override
	public String getIdentificadorAliquota() {
		// This configuration type has no aliquota identifier, so callers receive null.
		return null;
	}

	@Override
	public String getIdentificadorLog() {
		// With id 42 this gives "da avaliação 42", and a null id prints as "null".
		return String.format("da avaliação %d", id);
	}

	@Override
	public InconsistenciaCalculoDTO buildInconsistencia(String mensagem) {
		// Only the message is filled in, and every other field of the DTO keeps its default.
		InconsistenciaCalculoDTO inconsistenciaCalculoDTO = new InconsistenciaCalculoDTO();
		inconsistenciaCalculoDTO.setMessage(mensagem);
		return inconsistenciaCalculoDTO;
	}

	@Override
	public void setIdentificadoresResultado(CalculoResultadoDTO resultadoDTO) {
		resultadoDTO.setIdentificadorValorVenalTerritorial(identificadorValorVenalTerritorial);
		resultadoDTO.setIdentificadorValorVenalPredial(identificadorValorVenalPredial);
		resultadoDTO.setIdentificadorValorVenalTerritorialITBI(identificadorValorVenalTerritorialITBI);
		resultadoDTO.setIdentificadorValorVenalPredialITBI(identificadorValorVenalPredialITBI);
	}

	@Override
	public OrigemDadosCalculo getOrigemDadosCalculo() {
		return OrigemDadosCalculo.IMOBILIARIO;
	}
}
