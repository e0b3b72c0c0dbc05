/*
 * Maps a negativação agreement to TRIBCONVENIONEGATIVACAO: a description of up to 100 characters,
 * a required empresa and integration environment, and an owned list of named parameters.
 * getParametro looks a value up by name, and getBaseUrlFromParametro picks the base-URL parameter
 * from the environment; both are left out of JSON.
 */
package br.com.ralronex.tributos.domain.negativacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.RecordNotFoundException;
import br.com.ralronex.tributos.enums.AmbienteIntegracaoEnum;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@ToString(onlyExplicitlyIncluded = true)
@Table(name = "TRIBCONVENIONEGATIVACAO")
public class ConvenioNegativacao implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "S05TRIBCONVENIONEGATIVACAO")
    private Long id;

    @Length(max = 100)
    private String descricao;

    @Enumerated(EnumType.STRING)
    @NotNull
    private EmpresaNegativacao empresa;

    /**
     * Unidirectional: the CONVENIONEGATIVACAO column lives on the parameter table, and with
     * cascade and orphan removal, dropping an entry from this final list deletes its row, so the
     * list is changed in place rather than replaced.
     */
    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL)
    @JoinColumn(name = "CONVENIONEGATIVACAO")
    private final List<ParametroConvenioNegativacao> parametros = new ArrayList<>();

    @Column(name = "ambienteintegracao")
    @Enumerated(EnumType.STRING)
    @NotNull
    private AmbienteIntegracaoEnum ambienteIntegracao;

    @JsonIgnore
    public String getParametro(String nomeParametro) {
        // The first parameter with that name wins; if none matches, a RecordNotFoundException
        // names the agreement's id, description and empresa.
        return getParametros().stream()
                .filter(p -> nomeParametro.equals(p.getNome()))
                .findFirst()
                .map(ParametroConvenioNegativacao::getValor)
                .orElseThrow(() -> new RecordNotFoundException(String.format("Parâmetro '%s' não encontrado para o Convênio Negativação %d - %s da Empresa %s",
                        nomeParametro, getId(), getDescricao(), getEmpresa())));
    }

    @JsonIgnore
    public String getBaseUrlFromParametro() {
        // Any environment other than PRODUCAO, null included, reads URL_BASE_HML.
        return AmbienteIntegracaoEnum.PRODUCAO.equals(getAmbienteIntegracao()) ? getParametro("URL_BASE_PRD") : getParametro("URL_BASE_HML");
    }

}
