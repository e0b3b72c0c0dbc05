/*
 * Entity storing one email notification for a cadastro entry of a Comunicado. It records the
 * recipient, content, send time, a sent flag, any error text and a print-file id. Its own id comes
 * from a named sequence. Equality, hash and string form use only that id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "TribComunicadoCadNotifEmail")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class ComunicadoCadastroNotificacaoEmail implements EloEntity<Long>, Serializable {
    /**
     * Restricting equals, hashCode and toString to this id means the lazy comunicadoCadastro is
     * never read by them.
     */
    @Id
    @EloSequence(sequenceName = "seq_comunicadocadnotifemail")
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia", updatable = false),
            @JoinColumn(name = "idcomunicado", referencedColumnName = "idcomunicado", updatable = false)
    })
    @JsonIgnore
    @MetaModelIgnore
    private ComunicadoCadastro comunicadoCadastro;

    private String emailDestinatario;

    private String conteudo;

    private LocalDateTime dataEnvioEmail;

    /**
     * This is a wrapper Boolean, so a row can hold null as well as true or false.
     */
    private Boolean enviado;

    /**
     * This is free text paired with the enviado flag.
     */
    private String descricaoErro;

    /**
     * This is a plain numeric reference, not a mapped association.
     */
    private Long idArquivoImpressao;

}
