/*
 * Maps a person id and a cbo value linked to a CadastroMobiliario, persisted in
 * TRIBMOBILIARIOPROFISSIONAL and audited. The from factory builds a row and copies the owner's
 * tipoCadastro and cadastroGeral into it, and merge updates an existing row field by field. A
 * transient toRemove flag, read through toRemove and toSave, splits rows into ones to delete and
 * ones to keep. dontExistIn checks the person against a keep list grouped by cadastro id, and
 * toProfissionalEdicaoEmMassaDTO turns a row into the DTO used for mass editing.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ProfissionalEdicaoEmMassaDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBMOBILIARIOPROFISSIONAL")
@Audited
public class CadastroMobiliarioProfissional implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBMOBILIARIOPROFISSIONAL_I",
            applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "tribcadastromobiliario_idkey",
            referencedColumnName = "TRIBCADASTROGERAL_IDKEY")
    @JsonIgnore
    private CadastroMobiliario cadastroMobiliario;

    /**
     * Read-only view of the person: it shares the pessoa column with profissional but can neither
     * insert nor update it, so the stored person changes only through setProfissional.
     */
    @ManyToOne
    @JsonIgnore
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @JoinColumn(name = "pessoa",
                referencedColumnName = "pessoa",
                insertable = false,
                updatable = false)
    private Pessoa pessoa;

    @Column(name = "pessoa")
    private Long profissional;

    @Column(name = "cbo")
    private Long cbo;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    /**
     * Not persisted, and defaults to false, so a row counts as kept unless it is flagged.
     */
    @Transient
    private Boolean toRemove = Boolean.FALSE;

    public static CadastroMobiliarioProfissional from(CadastroMobiliario mobiliario, Long profissional, Long cbo) {
        CadastroMobiliarioProfissional entity = new CadastroMobiliarioProfissional();
        entity.setCadastroMobiliario(mobiliario);
        entity.setProfissional(profissional);
        entity.setTipoCadastro(mobiliario.getTipoCadastro());
        entity.setCadastroGeral(mobiliario.getCadastroGeral());
        entity.setCbo(cbo);
        return entity;
    }

    public Boolean toRemove() {
        return this.toRemove;
    }

    public Boolean toSave() {
        return !this.toRemove;
    }

    /**
     * Copies every persisted field except id; pessoa and toRemove are not copied.
     */
    public void merge(CadastroMobiliarioProfissional cadastroMobiliarioProfissional) {
        this.setProfissional(cadastroMobiliarioProfissional.getProfissional());
        this.setCbo(cadastroMobiliarioProfissional.getCbo());
        this.setCadastroMobiliario(cadastroMobiliarioProfissional.getCadastroMobiliario());
        this.setTipoCadastro(cadastroMobiliarioProfissional.getTipoCadastro());
        this.setCadastroGeral(cadastroMobiliarioProfissional.getCadastroGeral());
    }

    /**
     * Looks up the keep list under the owner's id, which must be present in the map, and returns
     * true when no entry equals profissional. With {10: [5, 7]} and owner id 10, profissional 6
     * gives true and 5 gives false.
     */
    public boolean dontExistIn(Map<Long, List<Long>> profissionaisParaManter) {
        return profissionaisParaManter.get(cadastroMobiliario.getId()).stream().noneMatch(ppm -> Objects.equals(ppm, profissional));
    }

    /**
     * Needs pessoa to be loaded, since the name comes from it while the person id comes from
     * profissional.
     */
    public ProfissionalEdicaoEmMassaDTO toProfissionalEdicaoEmMassaDTO() {
        ProfissionalEdicaoEmMassaDTO dto = new ProfissionalEdicaoEmMassaDTO();
        dto.setIdCadastro(cadastroMobiliario.getId());
        dto.setIdPessoa(profissional);
        dto.setNome(pessoa.getNome());
        return dto;
    }
}
