/*
 * Persists one tax-calculation configuration that ties an entity, fiscal year, debt (Divida) and
 * tribute (Tributo) to the variable names that a run reads results from, plus an ordered list of
 * script lines. It implements CalculoConfigBase by reading from its own fields and from the linked
 * Divida and Tributo: it supplies the debt type, a log label, inconsistency records and the
 * identifiers copied into a CalculoResultadoDTO. Several of these methods dereference divida or
 * tributo directly, so both must be set before they are called. The script lines are owned through
 * a cascading one-to-many, and the build DTO is kept only in memory.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.calculo.dto.InconsistenciaCalculoDTO;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.Tributo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Table(name = "calculotributo")
@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = { "id", "entidade", "exercicio", "divida", "tributo", "tipo", "script" })
public class CalculoTributo implements EloEntity<Long>, Serializable, CalculoConfigBase {
    @Id
    @EloSequence(sequenceName = "SEQ_CALCULOTRIBUTO")
    private Long id;

    @NotNull
    private Long entidade;

    // updatable = false leaves this column out of UPDATE statements, so changing the year after
    // insert has no effect in the database; the same holds for the divida and tributo join columns
    // below.
    @NotNull
    @Column(updatable = false)
    private Long exercicio;

    // The listed Divida properties are skipped when this config is serialized to or read from
    // JSON, keeping the embedded debt shallow.
    @NotNull
    @ManyToOne
    @JoinColumn(name = "iddivida", updatable = false)
    @JsonIgnoreProperties({
            "tributos",
            "formasPagamento",
            "gruposVencimento",
            "formaCorrecao",
            "paramReparcelamento",
            "relBoletoCarne",
            "relBoletoCarneAnual",
            "tabelaValor",
            "descontosPorDia"
    })
    private Divida divida;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "idtributo", updatable = false)
    private Tributo tributo;

    @NotNull
    @Enumerated(EnumType.STRING)
    private TipoCalculoConfig tipo;

    private String identificadorResultado;

    private String identificadorBaseCalculo;

    private String identificadorCondicao;
    
    private String identificadorReducao;

    private String identificadorAliquota;

    @Column(name = "identValorVenalTerritorial")
    private String identificadorValorVenalTerritorial;

    @Column(name = "identValorVenalPredial")
    private String identificadorValorVenalPredial;

    private String identificadorRenuncia;

    private String identificadorIsencao;
    
    // Both flags start as FALSE on a newly constructed instance; a loaded row takes whatever value
    // is stored.
    private Boolean salvaAliquotaCalculo = Boolean.FALSE;
    
    private Boolean aceitaCampoNulo = Boolean.FALSE;

    // The lines load sorted by id, not by ordem. The foreign key is owned by
    // CalculoTributoScript.calculoTributo, so each added line must point back to this config. With
    // cascade ALL and orphanRemoval, removing a line from this list deletes its row.
    @OrderBy("id")
    @OneToMany(mappedBy = "calculoTributo", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoTributoScript> script = new ArrayList<>();

    // Not mapped to a column and not serialized, so it is lost on reload and must be set again for
    // each run.
    @Transient
    @JsonIgnore
    private CalculoBuildDTO calculoBuildDTO;

    @Override
    public TipoDivida getTipoDivida() {
        return this.divida.getTipoDivida();
    }

    // Builds a label from the tribute name; for a tribute named X the result is "do tributo X".
    @Override
    public String getIdentificadorLog() {
        return String.format("do tributo %s", this.tributo.getTributo());
    }

    @Override
    public InconsistenciaCalculoDTO buildInconsistencia(String mensagem) {
        InconsistenciaCalculoDTO inconsistenciaCalculoDTO = new InconsistenciaCalculoDTO();
        inconsistenciaCalculoDTO.setTributo(this.tributo.getTributo());
        inconsistenciaCalculoDTO.setIdDivida(this.divida.getId());
        inconsistenciaCalculoDTO.setMessage(mensagem);
        return inconsistenciaCalculoDTO;
    }

    // Copies each identifier from this config into the result DTO, one setter per identifier,
    // overwriting whatever the DTO held.
    @Override
    public void setIdentificadoresResultado(CalculoResultadoDTO resultadoDTO) {
        resultadoDTO.setIdentificadorValor(this.getIdentificadorResultado());
        resultadoDTO.setIdentificadorAliquota(this.getIdentificadorAliquota());
        resultadoDTO.setIdentificadorValorBase(this.getIdentificadorBaseCalculo());
        resultadoDTO.setIdentificadorCondicao(this.getIdentificadorCondicao());
        resultadoDTO.setIdentificadorValorVenalPredial(this.getIdentificadorValorVenalPredial());
        resultadoDTO.setIdentificadorValorVenalTerritorial(this.getIdentificadorValorVenalTerritorial());
        resultadoDTO.setIdentificadorRenuncia(this.getIdentificadorRenuncia());
        resultadoDTO.setIdentificadorIsencao(this.getIdentificadorIsencao());
    }

    // Resolves the registry type through Calculo.getTipoCadastroByTipoDivida using the debt's type
    // and registry. It then converts that type to the enum constant of the same name. The result
    // is hidden from JSON.
    @JsonIgnore
    @Override
    public OrigemDadosCalculo getOrigemDadosCalculo() {
        TipoDivida tipoDivida = this.divida.getTipoDivida();
        TipoCadastro tipoCadastro = this.divida.getTipoCadastro();

        TipoCadastro tipoCadastroParaCalculo = Calculo.getTipoCadastroByTipoDivida(tipoDivida, tipoCadastro);

        return OrigemDadosCalculo.from(tipoCadastroParaCalculo);
    }
}
