/*
 * Persists one calculation configuration for a given entidade and exercicio, tied to a Divida and
 * a Tributo, and owns an ordered list of CalculoProjetoScript lines. Its CalculoConfigBase methods
 * read from the linked Divida and Tributo to build log text and inconsistency records. They also
 * copy this entity's identifier fields into a CalculoResultadoDTO, and they mark the data origin
 * as PROJETO.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.calculo.dto.InconsistenciaCalculoDTO;
import br.com.ralronex.tributos.domain.Divida;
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

@Entity
@Table
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "entidade", "exercicio", "tipo", "script"})
public class CalculoProjeto implements EloEntity<Long>, Serializable, CalculoConfigBase {

    @Id
    @EloSequence(sequenceName = "SEQ_CALCULOPROJETO")
    private Long id;

    @NotNull
    private Long entidade;

    @NotNull
    @Column(updatable = false)
    private Long exercicio;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "iddivida", referencedColumnName = "idkey", updatable = false)
    @JsonIgnoreProperties({"tributos","formasPagamento","gruposVencimento","formaCorrecao","paramReparcelamento","relBoletoCarne","relBoletoCarneAnual", "tabelaValor", "descontosPorDia"})
    private Divida divida;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "idtributo", referencedColumnName = "id", updatable = false)
    private Tributo tributo;

    @NotNull
    @Enumerated(EnumType.STRING)
    private TipoCalculoConfig tipo = TipoCalculoConfig.SEGMENTO;

    private String identificadorResultado;

    private String identificadorBaseCalculo;

    private String identificadorCondicao;

    private String identificadorRenuncia;

    private String identificadorIsencao;

    private Boolean aceitaCampoNulo = Boolean.FALSE;

    // Rows load in id order, not by the script's ordem field. The script side owns the foreign
    // key, so each line must have calculoProjeto set to be linked. Removing a line from this list
    // deletes its row.
    @OrderBy("id")
    @OneToMany(mappedBy = "calculoProjeto", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoProjetoScript> script = new ArrayList<>();

    // Not stored in the database and not serialized to JSON.
    @Transient
    @JsonIgnore
    private CalculoBuildDTO calculoBuildDTO;

    @Override
    public TipoDivida getTipoDivida() {
        // Relies on divida being set, as required by @NotNull.
        return divida.getTipoDivida();
    }

    @Override
    public String getIdentificadorLog() {
        // For a tributo named X this yields "do tributo X", for use inside log messages.
        return String.format("do tributo %s", tributo.getTributo());
    }

    @Override
    public InconsistenciaCalculoDTO buildInconsistencia(final String mensagem) {
        InconsistenciaCalculoDTO inconsistenciaCalculoDTO = new InconsistenciaCalculoDTO();
        inconsistenciaCalculoDTO.setTributo(tributo.getTributo());
        inconsistenciaCalculoDTO.setIdDivida(divida.getId());
        inconsistenciaCalculoDTO.setMessage(mensagem);
        return inconsistenciaCalculoDTO;
    }

    @Override
    public void setIdentificadoresResultado(final CalculoResultadoDTO resultadoDTO) {
        resultadoDTO.setIdentificadorValor(getIdentificadorResultado());
        // Always null for this class, because getIdentificadorAliquota returns null.
        resultadoDTO.setIdentificadorAliquota(getIdentificadorAliquota());
        resultadoDTO.setIdentificadorValorBase(getIdentificadorBaseCalculo());
        resultadoDTO.setIdentificadorCondicao(getIdentificadorCondicao());
        resultadoDTO.setIdentificadorRenuncia(getIdentificadorRenuncia());
        resultadoDTO.setIdentificadorIsencao(getIdentificadorIsencao());
    }

    @Override
    public OrigemDadosCalculo getOrigemDadosCalculo() {
        return OrigemDadosCalculo.PROJETO;
    }

    @Override
    public String getIdentificadorAliquota() {
        // This configuration defines no aliquota identifier.
        return null;
    }
}
