/*
 * Persists a registration notice with a prebuilt filter fragment; the static from factory builds
 * it from its DTO and stamps the current time and the user from SecurityUtils on both the change
 * and the creation fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;
import br.com.ralronex.tributos.dto.AvisoCadastroDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hashing use only id, so two unsaved notices with null ids are equal.
 */
@Entity
@Table(name = "tribavisocadastro")
@NoArgsConstructor(access = AccessLevel.PUBLIC)
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@Data
public class AvisoCadastro implements EloEntity<Long> {

    @Id
    @Column(name = "id")
    @EloSequence(sequenceName = "seq_aviso_cadastro")
    @ToString.Include
    @EqualsAndHashCode.Include
    private Long id;
    private TipoCadastro tipoCadastro;
    private String aviso;
    private String filtro;
    /**
     * TRUE on a bare instance, but from overwrites it with the DTO's status, which may be null.
     */
    private Boolean status = Boolean.TRUE;

    private LocalDateTime dataAlteracao;
    private String usuario;
    /**
     * Not updatable, so when from rebuilds an existing notice for an update, its fresh creation
     * stamps are not written back.
     */
    @Column(updatable = false)
    private LocalDateTime dataCriacao;
    @Column(updatable = false)
    private String usuarioCriacao;

    /**
     * A null DTO gives a notice with only status TRUE. Otherwise the filter list must be non-null:
     * an empty list gives an empty filtro, and two conditions whose generateFiltro results are X
     * and Y give " and X and Y".
     */
    public static AvisoCadastro from(AvisoCadastroDTO dto) {
        AvisoCadastro avisoCadastro = new AvisoCadastro();
        Optional.ofNullable(dto).ifPresent(d -> {
            String AND = " and ";
            // each filter condition is prefixed with " and " so it can be appended to an existing where clause
            String where = dto.getFiltro().stream().map(CalculoGeracaoLoteFiltroDTO::generateFiltro)
                                     .map(f -> AND + f).collect(Collectors.joining());
            avisoCadastro.setId(d.getId());
            avisoCadastro.setTipoCadastro(d.getTipoCadastro());
            avisoCadastro.setAviso(d.getAviso());
            avisoCadastro.setStatus(d.getStatus());
            avisoCadastro.setFiltro(where);
            avisoCadastro.setDataAlteracao(LocalDateTime.now());
            avisoCadastro.setUsuario(SecurityUtils.getUserAise());
            avisoCadastro.setDataCriacao(LocalDateTime.now());
            avisoCadastro.setUsuarioCriacao(SecurityUtils.getUserAise());
        });
        return avisoCadastro;
    }
}
