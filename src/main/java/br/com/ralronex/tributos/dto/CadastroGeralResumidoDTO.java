/*
 * Summary view of a CadastroGeral, built either from a full entity or from just a type and number
 * pair. From an entity it copies the type, number, id and person name. The pessoa and
 * tipoSituacaoMobiliario fields are left null by both factories and by the constructor, so they
 * are filled only through the setters.
 */
package br.com.ralronex.tributos.dto;

import static lombok.AccessLevel.PRIVATE;
import static lombok.AccessLevel.PUBLIC;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = PRIVATE)
@NoArgsConstructor(access = PUBLIC)
public class CadastroGeralResumidoDTO {

    Long idCadastro;

    Long cadastroGeral;

    TipoCadastro tipoCadastro;

    Long pessoa;

    Long tipoSituacaoMobiliario;

    String nome;

    /**
     * Chains to the no-arg constructor, then sets only type and number, giving the same result as
     * from(TipoCadastro, Long).
     */
    public CadastroGeralResumidoDTO(TipoCadastro tipoCadastro, Long cadastroGeral) {
        this();
        this.tipoCadastro = tipoCadastro;
        this.cadastroGeral = cadastroGeral;
    }

    public static CadastroGeralResumidoDTO from(CadastroGeral cadastroGeral) {
        var dto = new CadastroGeralResumidoDTO();
        dto.setTipoCadastro(cadastroGeral.getTipoCadastro());
        dto.setCadastroGeral(cadastroGeral.getCadastroGeral());
        dto.setIdCadastro(cadastroGeral.getId());
        // The name stays null when the entity has no person or the person has no name.
        Optional.ofNullable(cadastroGeral.getPessoa())
                .map(Pessoa::getNome)
                .ifPresent(dto::setNome);
        return dto;
    }

    public static CadastroGeralResumidoDTO from(TipoCadastro tipoCadastro, Long cadastroGeral) {
        var dto = new CadastroGeralResumidoDTO();
        dto.setTipoCadastro(tipoCadastro);
        dto.setCadastroGeral(cadastroGeral);
        return dto;
    }

}
