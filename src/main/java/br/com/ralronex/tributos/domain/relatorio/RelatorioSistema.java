/*
 * Fixed system reports, each bound to a numeric report id returned by getId.
 */
package br.com.ralronex.tributos.domain.relatorio;

public enum RelatorioSistema {

    CADASTRO_IMOBILIARIO_COMPLETO(13),
    CADASTRO_MOBILIARIO_COMPLETO(150),
    ;

    private Integer id;

    RelatorioSistema(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

}
