/*
 * Persistent per-day discount rule of an infraction notice type, holding a day, a percentage and a
 * comma-separated list of debt codes it applies to. contemDivida parses that list to test
 * membership. equals and hashCode are written by hand so that they compare by id and look past
 * Hibernate proxies.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.proxy.HibernateProxy;

@Data
@ToString(of = "id")
@Entity
@Table(name = "tribautoinfracaofiscaldescdia")
public class TipoAutoInfracaoDescontoPorDia implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s_autoinfracao_desc_dia",applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "tipoautoinfracao")
    @JsonIgnore
    private TipoAutoInfracao tipoAutoInfracao;

    private Long dia;
    private BigDecimal percentual;
    private String dividas;

    /**
     * Splits on commas, trims and parses each entry, so for dividas "3, 7" and divida 7 it returns
     * true. A blank or null list gives false, and an entry that is not a number throws
     * NumberFormatException.
     */
    @JsonIgnore
    public Boolean contemDivida(Long divida) {
        if(StringUtils.isAllBlank(dividas)) return Boolean.FALSE;

        return Arrays.stream(dividas.split(","))
            .map(String::trim)
            .map(Long::valueOf)
            .anyMatch(divida::equals);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Compares the persistent classes behind any proxies, so a lazy proxy equals a loaded
        // instance that has the same id.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        TipoAutoInfracaoDescontoPorDia that = (TipoAutoInfracaoDescontoPorDia) o;
        // An entity with a null id is equal only to itself.
        return getId() != null && Objects.equals(getId(), that.getId());
    }

    @Override
    public int hashCode() {
        // The hash depends only on id, so it changes once an id is assigned.
        return Objects.hash(id);
    }
}
