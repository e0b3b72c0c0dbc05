package br.com.ralronex.tributos.domain.protesto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <b>Título:</b> Irregularidades de remessa de protesto, identificadas por um código de duas posições.
 */
@Getter
@Setter
@Entity
@EqualsAndHashCode
@ToString
@Table(name = "TRIBPROTESTOREMESSAIRREGULAR")
public class ProtestoRemessaIrregular {

    /**
     * Callers must set this two-character key. It has no generator and cannot be updated, so a
     * changed code needs a new row.
     */
    @Id
    @Column(nullable = false, updatable = false, length = 2)
    private String irregularidade;

    @Column(length = 250)
    private String descricao;

}
