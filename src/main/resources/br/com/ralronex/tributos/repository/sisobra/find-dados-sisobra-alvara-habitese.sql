-- SisObra alvarás (sisobraalvara) with number :numeroAlvara and date :dataAlvara, for the habite-se that
-- refers to them: id, key, date as yyyy-mm-dd text, owner of the obra and the total of their areas.
SELECT a.id                                   AS idAlvara,
       COALESCE((SELECT SUM(ar.area)
                   FROM sisobraalvaraarea ar
                  WHERE ar.idalvara = a.id), 0) AS area,
       a.cnpjproprietarioobra                 AS cnpjProprietarioObra,
       a.cpfproprietarioobra                  AS cpfProprietarioObra,
       a.idsisobraalvara                      AS idSisObraAlvara,
       TO_CHAR(a.dataalvara, 'YYYY-MM-DD')    AS dataAlvara
  FROM sisobraalvara a
 WHERE a.numeroalvara = :numeroAlvara
   AND a.dataalvara = :dataAlvara
 ORDER BY a.id DESC
