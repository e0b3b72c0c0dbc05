/*
 * Persists one log entry for an integration run together with its detail rows. The one-to-many
 * mapping cascades every operation and links each child through the log_id column, so details are
 * saved and removed with the log. Equality and hash code use only id, so two unsaved logs, both
 * with null ids, compare equal.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@Table(name = "integracaopixpagolog")
@NoArgsConstructor(access = AccessLevel.PUBLIC, force = false)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = false)
public class IntegracaoPixPagoLog implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_integracaopixpagolog")
    private Long id;

    private LocalDateTime dataIntegracao;

    private LocalDate dataReferencia;

    private Long convenio;

    private String usuario;

    /**
     * Both counters start at zero rather than null, so a log saved before anything is counted
     * stores 0.
     */
    private Integer quantidadeRegistros = 0;

    private Integer quantidadeBaixasGeradas = 0;

    private String erro;

    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "log_id")
    private List<IntegracaoPixPagoDetalhe> detalhes = new ArrayList<>();
}
