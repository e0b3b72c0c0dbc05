/*
 * Turns one CadastroImobiliarioCaucaoHistorico entry into a flat record of which operation was
 * done on which register, by whom and when. It also adds the operation's text description beside
 * the enum so callers need not resolve it. With @Builder and no no-args constructor, instances
 * come from the builder or the static factory.
 */
package br.com.ralronex.tributos.dto.caucao;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucaoHistorico;
import br.com.ralronex.tributos.enums.TipoOperacaoCaucao;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CaucaoHistoricoDTO {

    private Long id;
    private Long cadastroGeral;
    /**
     * Held as a Long here, unlike the TipoCadastro enum in CaucaoCadastroItemDTO, to match the
     * history entity's getter type.
     */
    private Long tipoCadastro;
    private TipoOperacaoCaucao tipoOperacao;
    private String descricaoOperacao;
    private LocalDateTime dataOperacao;
    private String usuario;

    /**
     * getTipoOperacao() is dereferenced for its description, so an entry with a null operation
     * throws NullPointerException.
     */
    public static CaucaoHistoricoDTO from(CadastroImobiliarioCaucaoHistorico cadastroImobiliarioCaucaoHistorico) {
        return CaucaoHistoricoDTO.builder()
                .id(cadastroImobiliarioCaucaoHistorico.getId())
                .cadastroGeral(cadastroImobiliarioCaucaoHistorico.getCadastroGeral())
                .tipoCadastro(cadastroImobiliarioCaucaoHistorico.getTipoCadastro())
                .tipoOperacao(cadastroImobiliarioCaucaoHistorico.getTipoOperacao())
                .descricaoOperacao(cadastroImobiliarioCaucaoHistorico.getTipoOperacao().getDescricao())
                .dataOperacao(cadastroImobiliarioCaucaoHistorico.getDataOperacao())
                .usuario(cadastroImobiliarioCaucaoHistorico.getUsuario())
                .build();
    }
}
