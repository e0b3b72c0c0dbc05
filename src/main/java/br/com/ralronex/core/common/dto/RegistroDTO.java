package br.com.ralronex.core.common.dto;

import br.com.ralronex.core.crypto.EloCrypto;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A product registration (licence) of an entity for a module. It is sound only when its stored hash
 * is the cipher of its own fields.
 */
@Getter
@Setter
@NoArgsConstructor
@ToString(exclude = {"senha", "hash"})
public class RegistroDTO {

    private Long id;
    private Long entidade;
    private String modulo;
    private String nome;
    private String codigo;
    private String senha;
    private String hash;
    private LocalDate validade;
    private LocalDate dataLiberacao;
    private String situacao;
    private Long qtdEntidades;
    private boolean hashFormatOld;

    /** The fields the hash covers, joined as the registration entity joins them. */
    public String getCalculatedHash() {
        return String.join("|", String.valueOf(modulo), String.valueOf(nome), String.valueOf(entidade),
            String.valueOf(codigo), String.valueOf(senha), String.valueOf(validade), String.valueOf(qtdEntidades));
    }

    /** True when every identifying field is present and the stored hash matches the fields. */
    public boolean isValid() {
        if (Objects.isNull(hash) || hash.isBlank() || Objects.isNull(validade) || Objects.isNull(modulo)
            || Objects.isNull(nome)) {
            return false;
        }
        return hash.equals(EloCrypto.cifra(getCalculatedHash()));
    }
}
