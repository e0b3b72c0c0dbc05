/*
 * Flattens a CadastroImobiliarioCaucao into one row: its own id, the linked general register's
 * number, id and type, and the liberado flag with its date. Lombok supplies accessors, both
 * constructors and the builder that the factory uses.
 */
package br.com.ralronex.tributos.dto.caucao;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucao;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CaucaoCadastroItemDTO {

    private Long id;
    /**
     * Value of the register's getCadastroGeral(), distinct from its getId(), which is kept in
     * idCadastroGeral.
     */
    private Long cadastroGeral;
    private Long idCadastroGeral;
    private TipoCadastro tipoCadastro;
    private Boolean liberado;
    private LocalDate dataLiberacao;
    
    /**
     * Reads getCadastroGeral() three times, so the linked register must be non-null or this throws
     * NullPointerException.
     */
    public static CaucaoCadastroItemDTO from(CadastroImobiliarioCaucao cadastroImobiliarioCaucao) {
        return CaucaoCadastroItemDTO.builder()
                .id(cadastroImobiliarioCaucao.getId())
                .cadastroGeral(cadastroImobiliarioCaucao.getCadastroGeral().getCadastroGeral())
                .idCadastroGeral(cadastroImobiliarioCaucao.getCadastroGeral().getId())
                .tipoCadastro(cadastroImobiliarioCaucao.getCadastroGeral().getTipoCadastro())
                .liberado(cadastroImobiliarioCaucao.getLiberado())
                .dataLiberacao(cadastroImobiliarioCaucao.getDataLiberacao())
                .build();
    }

}
