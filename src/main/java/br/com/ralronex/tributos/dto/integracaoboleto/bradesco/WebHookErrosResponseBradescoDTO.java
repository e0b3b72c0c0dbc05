/*
 * Holds one error entry, a code and a description, as carried in a webhook response's error list.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import java.io.Serializable;

import lombok.Data;

@Data
public class WebHookErrosResponseBradescoDTO implements Serializable {
    private String codigoErro;
    private String descricaoErro;
    public WebHookErrosResponseBradescoDTO(){
        
    }

}
