/*
 * JPA entity for rows of TRIBIMOBILIARIOSITUACAOMEM, each recording one property situation with a
 * sequence number, a current flag, a required SituacaoImobiliario reference and free-text notes.
 * The id comes from a named sequence flagged to apply on merge as well. Equality, hashing and
 * toString use only the id, so two unsaved instances whose ids are both null compare equal.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@ToString( of = "id" )
@EqualsAndHashCode( of = "id" )
@NoArgsConstructor
@Getter
@Setter
@Table( name = "TRIBIMOBILIARIOSITUACAOMEM" )
public class CadastroImobiliarioSituacaoMemoria implements EloEntity<Long> {
    
    @Id
    @EloSequence( sequenceName = "S_TRIBIMOBILIARIOSITUACAOMEM", applyOnMerge = true )
    private Long id;
    
    @NotNull
    @Caption( "Sequência" )
    private Long sequencia;
    
    /**
     * Stored through BooleanToStringConverter and defaulted to TRUE, so a new entry counts as the
     * current situation until set otherwise.
     */
    @Caption( "Atual" )
    @Convert( converter = BooleanToStringConverter.class )
    private Boolean atual = Boolean.TRUE;
    
    @NotNull
    @ManyToOne
    private SituacaoImobiliario situacaoImobiliario;
    
    @Column( length = 1 )
    @Caption( "Motivo" )
    private String motivo;
    
    @Column( length = 1000 )
    @Caption( "Observação" )
    private String observacao;
    
    /**
     * Both dates are set to the current day at construction, not at save time; loading a row
     * overwrites them with the stored values.
     */
    @Caption( "Data de Alteração" )
    private LocalDate dataAlteracao = LocalDate.now();
    
    @Caption( "Data de Inclusão" )
    private LocalDate dataInclusao = LocalDate.now();
    
    @Caption( "Usuário" )
    @Column( length = 250 )
    private String usuarioInclusao;

}
