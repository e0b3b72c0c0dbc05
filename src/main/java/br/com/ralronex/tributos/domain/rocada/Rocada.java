/*
 * JPA entity for table tribrocada, keyed by the embedded RocadaId, holding the launch and due
 * dates, the user, a comunicado reference, the SEI process number and the debitoGerado flag. It
 * owns its RocadaCadastro children, which point back through their rocada field.
 */
package br.com.ralronex.tributos.domain.rocada;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribrocada")
public class Rocada implements EloEntity<RocadaId>, Serializable {

    @EmbeddedId
    private RocadaId id;

    private LocalDate dataLancamento;

    private LocalDate dataVencimento;

    private String usuario;

    private Long exercicioComunicado;

    private Long idComunicado;

    @Length(max = 20, message = "Tamanho máximo do processo SEI é de 20")
    private String processoSei;

    /**
     * Stored as text through BooleanToStringConverter; a new instance starts at FALSE.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean debitoGerado = Boolean.FALSE;

    /**
     * Cascade ALL with orphanRemoval: saving the Rocada persists the list, and removing an element
     * deletes its row on flush.
     */
    @OneToMany(mappedBy = "rocada", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<RocadaCadastro> cadastros = new ArrayList<>();

    @Override
    public RocadaId getId() {
        return id;
    }

}
