/*
 * Holds the Branef connection settings for each entity: base URL, login, password and a webhook
 * retry limit, with changes audited by Envers. The entidade column is the primary key, so each
 * entity has at most one row.
 */
package br.com.ralronex.tributos.domain.integracaobranef;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.envers.Audited;

@Entity(name = "TribBranefConfiguracao")
@Table(name = "TRIBBRANEFCONFIGURACAO")
@Audited
@Data
@ToString(of = "entidade")
@EqualsAndHashCode(of = "entidade")
@NoArgsConstructor(access = AccessLevel.PUBLIC, force = false)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = false)
public class BranefConfiguracao implements EloEntity<Long> {

    @Id
    @Column(name = "entidade")
    private Long entidade;

    @Column(name = "urlbase")
    private String urlBase;

    @Column(name = "login")
    private String login;

    /**
     * Jackson skips this field, so the password is not written to JSON, and toString leaves it out
     * because it prints only entidade.
     */
    @JsonIgnore
    @Column(name = "senha")
    private String senha;

    @Column(name = "maxtentativaswebhook")
    private Integer maxTentativasWebhook;

    /**
     * getId and setId map the generic EloEntity id onto entidade.
     */
    @Override
    public Long getId() {
        return this.entidade;
    }

    @Override
    public void setId(Long id) {
        this.setEntidade(id);
    }
}
