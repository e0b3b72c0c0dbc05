/*
 * Groups integration answers under a group id; each nested answer pairs a string identifier with
 * an untyped value. Both classes expose getters and builders but no setters.
 */
package br.com.ralronex.tributos.dto.integracao;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobiliarioIntegracaoRespostaGrupoDTO {
    private Long grupoId;
    private List<MobiliarioIntegracaoRespostaDTO> respostas;

    @Getter
    @ToString
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class MobiliarioIntegracaoRespostaDTO {
        private String identificador;
        /**
         * Typed as Object, so readers must check the runtime type before casting.
         */
        private Object value;
    }
}
