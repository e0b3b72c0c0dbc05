/*
 * Mass-edit value holding an id and a cbo code, with accessors generated by Lombok.
 */
package br.com.ralronex.tributos.dto.edicaomassa;

import lombok.Data;

@Data
public class ValorProfissional implements ValorEdicaoMassa {

    private Long id;
    private Long cbo;
}
