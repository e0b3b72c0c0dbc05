/*
 * JPA entity for the tribprojetoresponsavel table that ties a Projeto to a responsible party
 * through a composite key and lazy many-to-one references to registry, person, occupation and type
 * data. Equality, hash code and toString depend only on the key. The pessoa column is mapped
 * twice, writable through pessoa and read-only through profissional.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.projeto.TipoResponsavelProjetoTecnicoConverter;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Cbo;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Profissional;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "tribprojetoresponsavel")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class ProjetoResponsavel implements EloEntity<ProjetoResponsavelPK> {

    /**
     * Only this key feeds equals, hashCode and toString, so two instances with the same key
     * compare equal whatever their other fields hold.
     */
    @EmbeddedId
    private ProjetoResponsavelPK id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // These three join columns are neither insertable nor updatable, so assigning projeto
            // never writes them; the stored project columns come from elsewhere in the mapping.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "projeto", referencedColumnName = "projeto", insertable = false, updatable = false)
    })
    private Projeto projeto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // Unlike the projeto join, both tipocadastro and cadastrogeral are written from this
            // association on insert and update.
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral")
    })
    private CadastroGeral cadastroGeral;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tiporesponsavel", referencedColumnName = "tiporesponsavel")
    private TipoResponsavel tipoResponsavel;

    /**
     * This is the writable mapping of the pessoa column that profissional also reads.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
    private Pessoa pessoa;

    private String observacao;

    /**
     * Without a converter this maps as a plain boolean column, unlike enviaSisobra.
     */
    private Boolean empresaResponsavel;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "sequenciacbo", referencedColumnName = "sequenciacbo")
    private Cbo cbo;

    /**
     * Persisted in the column named tipo, translated to and from the enum by
     * TipoResponsavelProjetoTecnicoConverter.
     */
    @Column(name = "tipo")
    @Convert(converter = TipoResponsavelProjetoTecnicoConverter.class)
    private TipoResponsavelProjetoTecnico tipoProjetoTecnico;

    /**
     * The local profissaosisobra column points at the profissao column of the referenced entity.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "profissaosisobra", referencedColumnName = "profissao")
    private SisObraProfissao profissaoSisobra;

    /**
     * Stored as text through BooleanToStringConverter, not as a database boolean.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean enviaSisobra;

    /**
     * This reads the same pessoa column as the pessoa field but is read-only, so writes go through
     * pessoa. With NotFound IGNORE, a pessoa with no Profissional row leaves this null instead of
     * failing the load.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa", referencedColumnName = "pessoa", insertable = false, updatable = false)
    @NotFound(action = NotFoundAction.IGNORE)
    private Profissional profissional;
}
