/*
 * Converts property-register segments between the persisted CadastroImobiliarioSegmento entity and
 * a transfer form whose principal flag travels as a string. from reads an entity through the
 * builder, which turns the boolean flag into text. toEntity goes the other way: it parses that
 * text back and attaches the register id plus the type and situation entities that the caller has
 * already resolved. The DTO carries only their transfer forms, so it cannot supply those entities
 * itself.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class CadastroImobiliarioSegmentoElogeoDTO {
    /**
     * Both toEntity overloads copy this straight into the entity, so a null here yields an entity
     * without an id.
     */
    @Getter @Setter
    private Long id;

    @Getter @Setter
    @NotNull
    private Long sequencia;

    /**
     * Holds the text form of a boolean produced by BooleanToStringUtils; toEntity parses it back
     * only when it is non-null.
     */
    @Getter @Setter
    private String principal;

    @Getter @Setter
    @NotNull
    private BigDecimal area;

    @Getter @Setter
    @NotNull
    @Valid
    private TipoSegmentoElogeoDTO tipo;

    @Getter @Setter
    @Valid
    private SituacaoSegmentoImobElogeoDTO situacao;

    /**
     * from never fills this, so it keeps the builder's empty list, and neither toEntity overload
     * reads it.
     */
    @Getter @Setter
    @Valid
    private List<BoletimElogeoDTO> caracteristicas = new ArrayList<>();

    /**
     * Public, unlike the testada DTO's builder, so callers outside from can also assemble
     * instances.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Goes through the builder; the situation maps to null when the entity has none, and the
     * characteristics stay an empty list.
     */
    public static CadastroImobiliarioSegmentoElogeoDTO from(final CadastroImobiliarioSegmento entity) {
        return builder()
                .id(entity.getId())
                .sequencia(entity.getSequencia())
                .principal(entity.getPrincipal())
                .area(entity.getAreaConstruida())
                .tipo(TipoSegmentoElogeoDTO.from(entity.getTipoSegmento()))
                .situacao(Optional.ofNullable(entity)
                        .map(CadastroImobiliarioSegmento::getSituacaoSegmento)
                        .map(SituacaoSegmentoImobElogeoDTO::from)
                        .orElse(null))
                .build();
    }

    /**
     * Expects a non-null tipoSegmento, since its id is copied into idTipoSegmento; this DTO's own
     * tipo and situacao are ignored in favour of the resolved arguments, and the register type is
     * always IMOBILIARIO.
     */
    public CadastroImobiliarioSegmento toEntity(final Long cadastroGeral,
                                                final TipoSegmento tipoSegmento,
                                                final SituacaoSegmentoImob situacaoSegmentoImob) {

        final var entity = new CadastroImobiliarioSegmento();
        entity.setId(getId());
        entity.setTipoCadastro(TipoCadastro.IMOBILIARIO);
        entity.setCadastroGeral(cadastroGeral);
        entity.setSequencia(getSequencia());
        // A null principal leaves the entity's own default untouched instead of forcing a value.
        Optional.ofNullable(getPrincipal()).ifPresent(p -> entity.setPrincipal(BooleanToStringUtils.getStringAsBoolean(p)));
        entity.setAreaConstruida(getArea());
        entity.setTipoSegmento(tipoSegmento);
        entity.setIdTipoSegmento(tipoSegmento.getId());
        entity.setSituacaoSegmento(situacaoSegmentoImob);

        return entity;
    }

    /**
     * Same mapping as the three-argument overload, but the entity's situation is left unset, for
     * callers that have no resolved situation.
     */
    public CadastroImobiliarioSegmento toEntity(final Long cadastroGeral,
                                                final TipoSegmento tipoSegmento) {

        final var entity = new CadastroImobiliarioSegmento();
        entity.setId(getId());
        entity.setTipoCadastro(TipoCadastro.IMOBILIARIO);
        entity.setCadastroGeral(cadastroGeral);
        entity.setSequencia(getSequencia());
        Optional.ofNullable(getPrincipal())
                .ifPresent(p -> entity.setPrincipal(BooleanToStringUtils.getStringAsBoolean(p)));
        entity.setAreaConstruida(getArea());
        entity.setTipoSegmento(tipoSegmento);
        entity.setIdTipoSegmento(tipoSegmento.getId());

        return entity;
    }

    /**
     * All fields start null except caracteristicas, which starts as an empty list, so an unset
     * list never reaches the DTO as null.
     */
    public static final class Builder {
        private Long id;
        private Long sequencia;
        private String principal;
        private BigDecimal area;
        private TipoSegmentoElogeoDTO tipo;
        private SituacaoSegmentoImobElogeoDTO situacao;
        private List<BoletimElogeoDTO> caracteristicas = new ArrayList<>();

        private Builder() {
        }

        public Builder id(final Long id) {
            this.id = id;
            return this;
        }

        public Builder sequencia(final Long sequencia) {
            this.sequencia = sequencia;
            return this;
        }

        /**
         * Takes a boolean and stores its string form, so the built DTO's principal is either null
         * (never set) or a value the helper produced.
         */
        public Builder principal(final boolean principal) {
            this.principal = BooleanToStringUtils.getBooleanAsString(principal);
            return this;
        }

        public Builder area(final BigDecimal area) {
            this.area = area;
            return this;
        }

        public Builder tipo(final TipoSegmentoElogeoDTO tipoSegmentoElogeoDTO) {
            this.tipo = tipoSegmentoElogeoDTO;
            return this;
        }

        public Builder situacao(final SituacaoSegmentoImobElogeoDTO situacaoSegmentoImobElogeoDTO) {
            this.situacao = situacaoSegmentoImobElogeoDTO;
            return this;
        }

        /**
         * Stores the given list reference as is, so passing null replaces the empty default.
         */
        public Builder caracteristicas(final List<BoletimElogeoDTO> caracteristicas) {
            this.caracteristicas = caracteristicas;
            return this;
        }

        /**
         * Copies each field through the setters; building twice from one builder shares the same
         * caracteristicas list between both DTOs.
         */
        public CadastroImobiliarioSegmentoElogeoDTO build() {
            final var dto = new CadastroImobiliarioSegmentoElogeoDTO();
            dto.setId(id);
            dto.setSequencia(sequencia);
            dto.setPrincipal(principal);
            dto.setArea(area);
            dto.setTipo(tipo);
            dto.setSituacao(situacao);
            dto.setCaracteristicas(caracteristicas);

            return dto;
        }
    }
}
