-- Areas of the projeto (:entidade, :exercicio, :projeto) for the SisObra alvará: one row per projeto item
-- (tribprojetoitem), as principal areas (the items hold no complementary area type), in area order.
SELECT pi.categoria                         AS categoria,
       pi.destinacao                        AS destinacao,
       pi.tipoobra                          AS tipoObra,
       pi.tipoconstrucao                    AS tipoConstrucao,
       CAST(pi.area AS DOUBLE PRECISION)    AS area,
       pi.sequenciaarea                     AS sequenciaArea,
       pi.numeroutilidades                  AS qtdeTotalUnidade,
       'P'                                  AS tipoAreaSisObra,
       1                                    AS idTipoAreaSisObra,
       CAST(pi.areadescoberta AS DOUBLE PRECISION) AS areaDescoberta,
       CAST(pi.areacoberta AS DOUBLE PRECISION)    AS areaCoberta
  FROM tribprojetoitem pi
 WHERE pi.entidade = :entidade
   AND pi.exercicio = :exercicio
   AND pi.projeto = :projeto
 ORDER BY pi.sequenciaarea, pi.projetoitem
