/*
 * Converts an ImobiliarioItbi entity into a flat transfer object for the integration layer. The
 * static from method reads each entity field and passes it through the nested Builder. The
 * Builder's build then copies every collected value into a fresh DTO through the Lombok setters.
 * Owners are never filled by from, so they stay the Builder's empty list until a caller supplies
 * them through proprietarios or the setter.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.TipoSituacaoImobiliarioItbi;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ImobiliarioItbiElogeoDTO {
    
    private Long id;
    private Long cadastro;
    private Long exercicio;
    private Long codigo;
    private String tipo;
    private LocalDate dtLancamento;
    /**
     * Receives the entity's getSituacao value unchanged.
     */
    private TipoSituacaoImobiliarioItbi transferido;
    
    /**
     * Starts empty so a DTO made with the no-arg constructor has a usable list; the setter can
     * still replace it, including with null.
     */
    private List<ProprietarioItbiElogeoDTO> proprietarios = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Requires a non-null entity with a non-null tipoItbi, because getTipoItbi().getDescricao() is
     * called directly; tipo ends up as that description text, not the type object.
     */
    public static ImobiliarioItbiElogeoDTO from(ImobiliarioItbi imobiliarioEntity) {
        return ImobiliarioItbiElogeoDTO.builder()
                .id(imobiliarioEntity.getId())
                .cadastro(imobiliarioEntity.getCadastroGeral())
                .exercicio(imobiliarioEntity.getExercicio())
                .codigo(imobiliarioEntity.getCodigoItbi())
                .tipo(imobiliarioEntity.getTipoItbi().getDescricao())
                .dtLancamento(imobiliarioEntity.getDataLancamento())
                .transferido(imobiliarioEntity.getSituacao())
                .build();
    }

    public static final class Builder {
        private Long id;
        private Long cadastro;
        private Long exercicio;
        private Long codigo;
        private String tipo;
        private LocalDate dtLancamento;
        private TipoSituacaoImobiliarioItbi transferido;
        private List<ProprietarioItbiElogeoDTO> proprietarios = new ArrayList<>();

        private Builder() {}

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder cadastro(Long cadastro) {
            this.cadastro = cadastro;
            return this;
        }

        public Builder exercicio(Long exercicio) {
            this.exercicio = exercicio;
            return this;
        }

        public Builder codigo(Long codigo) {
            this.codigo = codigo;
            return this;
        }

        public Builder tipo(String tipo) {
            this.tipo = tipo;
            return this;
        }

        public Builder dtLancamento(LocalDate dtLancamento) {
            this.dtLancamento = dtLancamento;
            return this;
        }

        public Builder transferido(TipoSituacaoImobiliarioItbi transferido) {
            this.transferido = transferido;
            return this;
        }

        public Builder proprietarios(List<ProprietarioItbiElogeoDTO> proprietarios) {
            // Keeps the caller's list reference rather than a copy, so later changes to that list
            // show up in the built DTO.
            this.proprietarios = proprietarios;
            return this;
        }

        /**
         * Each call makes a new DTO but hands over the same proprietarios list, so two DTOs built
         * from one Builder share it.
         */
        public ImobiliarioItbiElogeoDTO build() {
            ImobiliarioItbiElogeoDTO dto = new ImobiliarioItbiElogeoDTO();
            dto.setId(id);
            dto.setCadastro(cadastro);
            dto.setExercicio(exercicio);
            dto.setCodigo(codigo);
            dto.setTipo(tipo);
            dto.setDtLancamento(dtLancamento);
            dto.setTransferido(transferido);
            dto.setProprietarios(proprietarios);
            return dto;
        }
    }
}
