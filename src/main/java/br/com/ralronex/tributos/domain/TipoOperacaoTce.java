/*
 * Maps the tribtipooperacaotce table of operation types, holding a description, state, code,
 * classification and default flag. Equality and hashing use only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribtipooperacaotce")
public class TipoOperacaoTce implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idtipooperacaotce")
    private Long id;
    private String descricao;
    private String uf;
    private String codigoTce;
    /**
     * Stored as a one-character column that defaults to 'N' in the schema. The field starts FALSE,
     * so new instances persist as not-default unless it is set.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "tipooperacaopadrao", columnDefinition = "varchar(1) default 'N'")
    private Boolean tipoOperacaoPadrao = Boolean.FALSE;

    private Long classificacaoOperacaoTce;


}
