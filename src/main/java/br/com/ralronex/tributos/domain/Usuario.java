/*
 * Maps a user account, keyed by the string login in column USUARIO, with its access level, linked
 * person, flags and profile data; Lombok generates accessors, and equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "USUARIO")
@EqualsAndHashCode(of = {"id"})
@ToString(of = {"id", "cpf"})
@Data
public class Usuario implements EloEntity<String>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "USUARIO")
    private String id;

    // Length limits are checked by Bean Validation, not by the mapping; a senha over 60 characters
    // fails validation.
    @Length(max = 60)
    private String senha;

    @ManyToOne
    private NivelUsuario nivelUsuario;

    @ManyToOne(fetch = FetchType.LAZY)
    private Pessoa pessoa;

    // Stored through BooleanToStringConverter, so the column holds a string form of the flag;
    // novidades and salvaFiltroPesquisa are mapped the same way.
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean ativo;

    @Length(max = 200)
    private String observacao;

    private Long codigo;

    @Length(max = 50)
    private String localProtocolo;

    private String usuarioResponsavel;

    @Length(max = 50)
    private String nome;

    @Length(max = 250)
    private String usuarioProtocolo;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean novidades;

    @Length(max = 100)
    private String email;

    // New instances made with the no-argument constructor start as false; a loaded row overwrites
    // it.
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean salvaFiltroPesquisa = Boolean.FALSE;

    @Length(max = 60)
    private String cargo;

    private Long idUnico;

    private LocalDate dataSenha;

    @Length(max = 15)
    private String cpf;

    // These two flags have no converter, unlike ativo, so they use the provider's default boolean
    // mapping.
    private Boolean permissaoTotalDivida;

    private Boolean permissaoTotalParcelamento;

}
