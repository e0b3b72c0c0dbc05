/*
 * Persistent, audited row in tribtipocadastroaba describing one tab for a register kind: its tab
 * sheet key, display order, name and flags for required, visible and availability. Because of
 * @Audited, Hibernate Envers keeps a revision history of changes.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoCadastroConverter;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.envers.Audited;

@NoArgsConstructor
@Entity
@Audited
@Getter
@Setter
@Table(name = "tribtipocadastroaba")
public class TipoCadastroAba implements EloEntity<Long> {

    @Id
    @EloSequence
    @Column(name = "id")
    private Long id;
    /**
     * Stored through TipoCadastroConverter and may not be null. The text columns below are capped
     * at 50 characters.
     */
    @Column(name = "tipocadastro", nullable = false)
    @Convert(converter = TipoCadastroConverter.class)
    private TipoCadastro tipoCadastro;
    @Column(name = "tabsheet", length = 50, nullable = false)
    private String tabSheet;
    @Column(name = "ordem", nullable = false)
    private Integer ordem;
    @Column(name = "nome", length = 50, nullable = false)
    private String nome;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean obrigatorio;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean visivel;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean disponivelOxy;
}
