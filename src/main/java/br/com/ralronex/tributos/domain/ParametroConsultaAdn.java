/*
 * Persists the settings for ADN queries in an audited table: a URL, plus a certificate kept as raw
 * bytes together with its name and password.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.envers.Audited;

@Audited
@Entity
@Table(name = "TRIBPARAMETROCONSULTAADN")
public class ParametroConsultaAdn implements EloEntity<Long>, Serializable {

    /**
     * The id comes from the named sequence. Lombok generates only the getter, so setId below is
     * written by hand to satisfy the EloEntity contract.
     */
    @Id
    @Column(name="id",length = 4)
    @EloSequence(sequenceName = "s_parametroconsultaadn")
    @Getter private Long id;
    @Getter @Setter @Column(length = 100) private String url;
    @Getter @Setter @Column(length = 200) private String nomeCertificado;
    @Getter @Setter @Column(length = 40) private String senhaCertificado;
    @Getter @Setter private byte[] certificado;

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
